/*
 * Event-name strings shared across the app; UserUtils posts a Boolean true under LOG_OUT after it
 * clears the login state.
 */
package cn.belnelix.cxt.utils

class EventBusKeys {
    companion object {
        const val BACK_TO_HOME = "back_to_home"
        const val CHANGE_CITY = "city"
        const val LOGIN_SUCCESS = "login_success"
        const val LOG_OUT = "log_out"
        const val BRAND_NAME = "brand_name"
        const val SORT_TYPE = "sortType"
        const val VEHICLE_SELECTED = "vehicleSelected"
    }
}
