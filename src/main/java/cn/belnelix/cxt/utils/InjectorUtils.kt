/*
 * Builds the user repository from the app-wide database and runs user saves and deletes on the
 * disk executor, off the main thread. That executor has a single thread, so queued saves and
 * deletes run in the order they were called, and callers get no result back.
 */
package cn.belnelix.cxt.utils

import cn.belnelix.cxt.App
import cn.belnelix.cxt.db.AppDatabase
import cn.belnelix.cxt.db.UserRepository
import cn.belnelix.cxt.entity.bean.User
import cn.belnelix.cxt.viewmodel.UserViewModelFactory

object InjectorUtils {

    fun saveUser(user: User) {
        AppExecutors.diskIO().execute {
            getUserRepository().saveUser(user)
        }
    }

    fun deleteUser(user: User) {
        AppExecutors.diskIO().execute {
            getUserRepository().deleteUser(user)
        }
    }

    private fun getUserRepository(): UserRepository {
        return UserRepository.getInstance(AppDatabase.getInstance(App.instance).userDao())
    }

    fun providerUserViewModelFactory(): UserViewModelFactory {
        return UserViewModelFactory(getUserRepository())
    }
}
