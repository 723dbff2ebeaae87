/*
 * Keeps the login and city state for the app. The access token and phone number go through the
 * Preference delegate under the SPKEY keys, while location, city and user are held in memory only.
 * An empty token means logged out, and logOut clears the login data and then broadcasts the
 * change.
 */
package cn.belnelix.cxt.utils

import cn.belnelix.cxt.delegate.Preference
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.entity.bean.LocationInfo
import cn.belnelix.cxt.entity.bean.User
import com.jeremyliao.liveeventbus.LiveEventBus

class UserUtils {
    companion object {
        var ACCESS_TOKEN by Preference(Constants.SPKEY.ACCESS_TOKEN, "")
        var USERPHONE by Preference(Constants.SPKEY.USERPHONE, "")
        var location : LocationInfo? = null
        var city : City? = null
        var user : User? = null

        fun hasLogin() = ACCESS_TOKEN.isNotEmpty()

        fun setCityInfo(loc:LocationInfo) : City {
            city = City(loc.cityId, loc.cityName,0, 0, loc.province,loc.status)
            return city!!
        }

        /**
         * Returns the stored city first, then one built from location, which is not saved back
         * into city, and otherwise a fixed default City with id 1.
         */
        fun getCityInfo(): City? {
            return when {
                city!=null -> city
                location!=null -> location?.run {
                    City(this.cityId, this.cityName,0,0, this.province, this.status)
                }
                else -> City(1, "上海市",0,0, "",1)
            }
        }

        fun clean() {
            location = null
            city = null
        }

        /**
         * The user row is deleted asynchronously on the disk thread, while the token, phone and
         * user are cleared right away before LOG_OUT is posted.
         */
        fun logOut() {
            user?.let {
                InjectorUtils.deleteUser(it)
            }
            ACCESS_TOKEN = ""
            USERPHONE = ""
            user = null
            LiveEventBus.get<Boolean>(EventBusKeys.LOG_OUT).post(true)
        }
    }
}
