package cn.belnelix.cxt.network

import androidx.lifecycle.LiveData

import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.entity.bean.AdRequest
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.Brand
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.entity.bean.LocationInfo
import cn.belnelix.cxt.entity.bean.LocationRequest
import cn.belnelix.cxt.entity.bean.ShopData
import cn.belnelix.cxt.entity.bean.ShopRequest
import cn.belnelix.cxt.entity.bean.Token
import cn.belnelix.cxt.entity.bean.Update
import cn.belnelix.cxt.entity.bean.User

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 所有接口
 */
interface ServiceApi {

    /**
     * 获取验证码
     */
    @POST("qpmall-auth/oauth/smsCode")
    fun getCapture(@Query("mobile") mobile: String): LiveData<BaseResult<Any>>

    /**
     * 获取验证码
     */
    @POST("qpmall-auth/oauth/smsCode")
    fun getCapture2(@Query("mobile") mobile: String): Call<BaseResult<Any>>

    /**
     * 登录
     */
    @POST("qpmall-auth/oauth/login")
    fun login(
        @Query("mobile") mobile: String,
        @Query("smsCode") smsCode: String,
        @Query("userType") userType: String = "1",
        @Query("registerSource") registerSource: String = "2"
    ): LiveData<BaseResult<Token>>

    /**
     * 获取用户信息
     */
    @GET("qpmall-auth/oauth/userInfo")
    fun getUserInfo(): LiveData<BaseResult<User>>

    /**
     * app升级
     */
    @POST("qpmall-trade/upgrade/upgradeApp")
    fun upgradeApp(): LiveData<BaseResult<Update>>

    /**
     * 获取广告
     */
    @POST("qpmall-shop/advertising/getAdListByAdPlaceId")
    fun getAd(@Body body: AdRequest): LiveData<BaseResult<List<Ad>>>

    /**
     * 获取用户车辆
     */
    @GET("qpmall-shop/custVehicle/getList/{userId}")
    fun getCarList(@Path("userId") userId: String): LiveData<BaseResult<List<Car>>>

    /**
     * 获取城市列表
     */
    @GET("qpmall-shop/area/mini/getAreaList")
    fun getCity(): LiveData<BaseResult<List<City>>>

    /**
     * 车品牌列表
     */
    @GET("qpmall-shop/vehicle/getVehicleByOnlineShopBrands")
    fun getShopBrand(@Query("cityId") cityId: Int?): LiveData<BaseResult<List<Brand>>>


    /**
     * 保存车辆
     */
    @POST("qpmall-shop/custVehicle/save")
    fun saveCar(@Body body: Car): LiveData<BaseResult<String>>

    /**
     * 获取门店列表
     */
    @POST("qpmall-shop/shop/cooperativeShopList")
    fun getShopList(@Body body: ShopRequest?): LiveData<BaseResult<ShopData>>

    /**
     * 定位查询
     */
    @POST("qpmall-shop/map/findLocationInfo")
    fun getLocationInfo(@Body body: LocationRequest): LiveData<BaseResult<LocationInfo>>
}
