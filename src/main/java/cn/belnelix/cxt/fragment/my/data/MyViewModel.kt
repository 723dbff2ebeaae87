/*
 * Wraps adPlaceId in an AdRequest for RetrofitClient.serviceApi.getAd and returns that LiveData as
 * is. No result is kept between calls.
 */
package cn.belnelix.cxt.fragment.my.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.entity.bean.AdRequest
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.network.RetrofitClient

class MyViewModel : ViewModel() {

    fun getAd(adPlaceId: String): LiveData<BaseResult<List<Ad>>> = RetrofitClient.serviceApi.getAd(AdRequest(adPlaceId))

}
