/*
 * Holds no state of its own: getAd wraps the place id in an AdRequest and hands back the LiveData
 * from RetrofitClient.serviceApi.getAd unchanged.
 */
package cn.belnelix.cxt.fragment.maintain.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.entity.bean.AdRequest
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.network.RetrofitClient

class MaintainViewModel : ViewModel() {

    fun getAd(adPlaceId: String): LiveData<BaseResult<List<Ad>>> = RetrofitClient.serviceApi.getAd(AdRequest(adPlaceId))

}
