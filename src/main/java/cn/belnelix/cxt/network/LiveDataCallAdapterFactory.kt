package cn.belnelix.cxt.network

import androidx.lifecycle.LiveData

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    /**
     * Only service methods that return LiveData are adapted here; for any other type null hands
     * the method on to Retrofit's default adapters.
     */
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        // For example, LiveData<BaseResult<User>> gives BaseResult<User>, and
        // LiveData<Response<X>> gives X.
        var observableType =
            getParameterUpperBound(0, returnType as ParameterizedType)
        val rawObservableType = getRawType(observableType)
        if (rawObservableType == Response::class.java) {
            if (observableType !is ParameterizedType) {
                throw IllegalArgumentException("Response must be parameterized")
            }
            observableType = getParameterUpperBound(0, observableType)
        }

        return LiveDataCallAdapter<Any>(observableType)
    }
}
