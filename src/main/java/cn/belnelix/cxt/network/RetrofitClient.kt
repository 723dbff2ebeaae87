/*
 * Builds one shared ServiceApi lazily on the first use of serviceApi, against NetConst.BASE_URL as
 * it is at that moment. Every request passes through an interceptor that sets fixed client
 * headers, and also an authorization header when a user token is present. Gson converts bodies,
 * and LiveDataCallAdapterFactory lets service methods return LiveData.
 */
package cn.belnelix.cxt.network

import cn.belnelix.cxt.utils.UserUtils

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {
    /**
     * 单例代理
     */
    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first accesses still build a
         * single instance.
         */
        val serviceApi: ServiceApi by lazy {
            // The logger logs nothing: URLs and bodies carry mobile numbers, SMS codes and tokens.
            Retrofit.Builder()
                .baseUrl(NetConst.BASE_URL)
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(
                            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).setLevel(
                                HttpLoggingInterceptor.Level.NONE
                            )
                        )
                        .addInterceptor(object : Interceptor {
                            override fun intercept(chain: Interceptor.Chain): Response {
                                // header replaces any value of the same name already on the
                                // request.
                                val builder = chain.request().newBuilder()
                                    .header("token_type", "bearer")
                                    .header("authtype", "qpmall")
                                    .header("clientType", "android")
                                    .header("clientVersion", "1.0.0")
                                // The token is read on every request, so a login or logout takes
                                // effect on the next call without rebuilding the client. An empty
                                // token sends no authorization header.
                                if (UserUtils.ACCESS_TOKEN.isNotEmpty())
                                    builder.header("authorization", "Bearer" + UserUtils.ACCESS_TOKEN)
                                return chain.proceed(builder.build())
                            }
                        })
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .build()
                .create(ServiceApi::class.java)
        }
    }

}
