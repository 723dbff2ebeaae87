/*
 * Holds the signed-in user, the chosen car, the device location and the selected city for the
 * screens sharing this view model, and forwards fetches to the repository or the remote service.
 * Each fetch returns LiveData straight from its source. The held values change only through the
 * setters here or by writing to the public MutableLiveData fields. getCityId reads location before
 * city, so a city resolved from location wins over the picked one.
 */
package cn.belnelix.cxt.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.belnelix.cxt.db.UserRepository
import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.entity.bean.AdRequest
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.entity.bean.LocationInfo
import cn.belnelix.cxt.entity.bean.LocationRequest
import cn.belnelix.cxt.entity.bean.Update
import cn.belnelix.cxt.entity.bean.User
import cn.belnelix.cxt.network.RetrofitClient
import cn.belnelix.cxt.utils.InjectorUtils
import cn.belnelix.cxt.utils.UserUtils

class UserViewModel(private val userRepository: UserRepository) : ViewModel() {
    private val _car = MutableLiveData<Car>()
    val car: LiveData<Car> = _car

    private val _user = MutableLiveData<User>()

    var user: LiveData<User> = _user
    var defaultBrand: String = ""
    var location = MutableLiveData<LocationInfo>();
    /**
     * Starts with a non-null City, so getCityId falls back to this preset until another city is
     * set.
     */
    var city = MutableLiveData<City>(City(1,"上海市", 0,0,"",1))

    fun getUserFromApi(): LiveData<BaseResult<User>> {
        return userRepository.getUserFromApi()
    }

    fun saveUser(res: User) {
        // Assigning value requires the main thread; observers get the user first, and only then is
        // it handed to InjectorUtils.saveUser.
        _user.value = res
        InjectorUtils.saveUser(res)
    }

    fun getCityId(): Int {
        if (location.value?.cityId != null) location.value?.let { return it.cityId }
        if (city.value?.cityId != null) city.value?.let { return it.cityId }

        return 0;
    }


    fun getUserFromDb(): User {
        return userRepository.getUserFromDb()
    }

    fun queryCars(): LiveData<BaseResult<List<Car>>> {
        return userRepository.getCars(UserUtils.user?.userId.toString())
    }

    fun saveCar(data: Car?) {
        _car.value = data
    }

    fun getAd(adPlaceId: String): LiveData<BaseResult<List<Ad>>> {
        return RetrofitClient.serviceApi.getAd(AdRequest(adPlaceId))
    }

    fun getLocationInfo(body: LocationRequest): LiveData<BaseResult<LocationInfo>> {
        return RetrofitClient.serviceApi.getLocationInfo(body)
    }

    fun saveCarToServer(body: Car): LiveData<BaseResult<String>> {
        return RetrofitClient.serviceApi.saveCar(body)
    }

    fun upgrade(): LiveData<BaseResult<Update>> {
        return RetrofitClient.serviceApi.upgradeApp()
    }
}
