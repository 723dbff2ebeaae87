/*
 * Passes login and SMS requests straight to RetrofitClient.serviceApi and returns its LiveData
 * results unchanged.
 */
package cn.belnelix.cxt.activity.data

import androidx.lifecycle.LiveData

import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.Token
import cn.belnelix.cxt.network.RetrofitClient

class LoginRepository() {
    fun login(mobile: String, code: String): LiveData<BaseResult<Token>> {
        // The fixed values "1" and "5" are sent with every login call.
        return RetrofitClient.serviceApi.login(
            mobile, code, "1", "5"
        )
    }

    fun sendSms(mobile: String): LiveData<BaseResult<Any>> {
        return RetrofitClient.serviceApi.getCapture(mobile)
    }

}
