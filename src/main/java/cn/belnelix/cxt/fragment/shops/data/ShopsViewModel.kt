/*
 * Keeps the current shop-list query as observable state. queryShopList sets the first request, and
 * the paging, brand, city and sort calls then change that same object in place. The brand, city
 * and sort calls reset it to page 1. getShopList sends whichever request is current at the moment
 * it is called.
 */
package cn.belnelix.cxt.fragment.shops.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.Brand
import cn.belnelix.cxt.entity.bean.ShopData
import cn.belnelix.cxt.entity.bean.ShopRequest
import cn.belnelix.cxt.network.RetrofitClient

class ShopsViewModel : ViewModel() {

    private val _shopRequest = MutableLiveData<ShopRequest>()
    val shopRequest: LiveData<ShopRequest>
        get() = _shopRequest

    var brand: String = ""

    fun getShopBrand(cityId: Int?): LiveData<BaseResult<List<Brand>>> {
        return RetrofitClient.serviceApi.getShopBrand(cityId)
    }

    fun queryShopList(req: ShopRequest) {
        _shopRequest.value = req
    }

    /**
     * This does nothing until queryShopList has set a first request, and the brand, city and sort
     * changes below behave the same way.
     */
    fun nextPageShopList() {
        _shopRequest.value?.let {
            it.pageNum += 1
            // Assigning the same mutated instance still notifies observers, and setValue has to
            // run on the main thread.
            _shopRequest.value = it
        }
    }

    fun changeBrand(brand: String) {
        _shopRequest.value?.let {
            it.pageNum = 1
            it.brand = brand
            _shopRequest.value = it
        }
    }

    fun changeCity(cityId: Int) {
        _shopRequest.value?.let {
            it.pageNum = 1
            it.cityId = cityId
            _shopRequest.value = it
        }
    }

    fun filterShopList(sortType: Int) {
        _shopRequest.value?.let {
            it.pageNum = 1
            it.sortType = sortType
            _shopRequest.value = it
        }
    }

    fun getShopList(): LiveData<BaseResult<ShopData>> {
        // Each call starts a new request, and before any queryShopList the request body is null.
        return RetrofitClient.serviceApi.getShopList(shopRequest.value)
    }

}
