/*
 * Turns a Retrofit call into a LiveData that sends its request once, when it first gets an active
 * observer, and then holds that single result. A success posts the body. An error status or a
 * transport failure becomes a value of the same declared type, so observers get a result object
 * instead of an exception.
 */
package cn.belnelix.cxt.network

import androidx.lifecycle.LiveData

import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

import cn.belnelix.cxt.entity.bean.BaseResult

import com.google.gson.Gson
import com.google.gson.JsonParseException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response

class LiveDataCallAdapter<R>(private val responseType: Type) :
    CallAdapter<R, LiveData<R>> {
    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<R>): LiveData<R> {
        return object : LiveData<R>() {
            var started = AtomicBoolean(false)
            override fun onActive() {
                super.onActive()
                // Only the first activation enqueues the call. Observers that come back after an
                // inactive period see the stored value and never start a second request.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<R> {
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            if (response.isSuccessful) {
                                // A successful response with an empty body posts null.
                                postValue(response.body())
                            } else try {
                                // The error body is parsed as the success type, so observers
                                // always get the declared result type. A body that is not such
                                // JSON, like a gateway's error page or an empty body, gives the
                                // network error result.
                                postValue(
                                    Gson().fromJson(
                                        response.errorBody()?.string(),
                                        responseType
                                    ) ?: throw JsonParseException("empty error body")
                                )
                            } catch (e: JsonParseException) {
                                // An error body that cannot be parsed goes to the same fallback as
                                // a transport failure.
                                onFailure(call, e)
                            }
                        }

                        override fun onFailure(call: Call<R>, throwable: Throwable) {
                            // 网络失败时构造一个错误结果，再转换成接口返回的类型
                            val result = BaseResult<String>(-1, "网络错误，请稍后重试", false, null)
                            // The JSON round trip maps the built error fields onto the declared
                            // result type by field name, leaving the data part null. For example,
                            // a method declared LiveData<BaseResult<Token>> gets the -1 code, the
                            // message and false, with a null Token.
                            postValue(Gson().fromJson<R>(Gson().toJson(result), responseType))
                        }
                    })
                }
            }
        }
    }
}
