/*
 * Holds the string keys used for stored preferences in the nested SPKEY object, and string ad-slot
 * ids in the companion.
 */
package cn.belnelix.cxt.utils

class Constants {
    /**
     * UserUtils passes ACCESS_TOKEN and USERPHONE to the Preference delegate as its keys.
     */
    object SPKEY {
        const val ACCESS_TOKEN = "access_token"

        const val PRIVACY_DLG= "privacy_dlg"

        const val AD_TIME ="ad_time"

        const val USERPHONE ="userPhone"
        const val REFRESH_TOKEN="refresh_token"
    }

    companion object {
        /**
         * 广告id
         * */
        const val HOME_AD_ID ="11"
        const val MY_AD_ID ="12"
        const val HOME_LEFT_AD_ID ="13"
        const val HOME_RIGHT_AD_ID ="14"
        const val HOME_MODAL_AD_ID = "15" //弹出广告
    }
}
