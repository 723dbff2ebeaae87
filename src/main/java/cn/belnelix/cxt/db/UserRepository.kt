/*
 * Combines Retrofit calls for the user and car list with UserDao for the local copy, and is shared
 * as one instance. Network methods hand back the service's LiveData unchanged, while the database
 * methods run on the calling thread.
 */
package cn.belnelix.cxt.db

import androidx.lifecycle.LiveData
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.entity.bean.User
import cn.belnelix.cxt.network.RetrofitClient

/**
 * The user from the backend, kept in the local database.
 */
class UserRepository private constructor(private val userDao: UserDao) {

    fun getUserFromApi(): LiveData<BaseResult<User>> = RetrofitClient.serviceApi.getUserInfo()

    fun getUserFromDb(): User = userDao.getUser()

    fun getCars(userId: String): LiveData<BaseResult<List<Car>>> = RetrofitClient.serviceApi.getCarList(userId)

    fun saveUser(user: User) = userDao.insert(user)

    fun deleteUser(user: User) = userDao.delete(user)

    companion object {
        @Volatile
        private var instance: UserRepository? = null

        // The first UserDao passed is kept; later calls return the existing instance and ignore
        // their argument.
        fun getInstance(userDao: UserDao): UserRepository {
            return instance ?: synchronized(this) {
                instance ?: UserRepository(userDao).also { instance = it }
            }
        }
    }
}
