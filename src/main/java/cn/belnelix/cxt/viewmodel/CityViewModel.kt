/*
 * Exposes the city list from the remote service as LiveData, passing the service call's result
 * straight back unchanged.
 */
package cn.belnelix.cxt.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.network.RetrofitClient

class CityViewModel : ViewModel() {
    fun getCityList(): LiveData<BaseResult<List<City>>> {
        return RetrofitClient.serviceApi.getCity()
    }
}
