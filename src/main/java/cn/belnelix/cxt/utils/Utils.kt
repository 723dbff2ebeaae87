/*
 * Groups unrelated helpers: a best-effort last-known device location, a plate-number check, and a
 * builder that turns agreement titles in a text into clickable links. getLocation asks for
 * permission when it is missing, but reads the providers with the permission statuses taken before
 * asking. generateSp scans the text once per title and attaches a touchable span to each match,
 * which opens WebActivity with the matching H5 URL.
 */
package cn.belnelix.cxt.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cn.belnelix.cxt.App
import cn.belnelix.cxt.R
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.webview.WebActivity
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.jetbrains.anko.startActivity

class Utils {

    companion object {
        /**
         * Returns the GPS last-known fix, otherwise the network provider's fix, otherwise null. It
         * never requests a fresh fix, so the result can be old, or null on a device that has not
         * located yet.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        fun getLocation(activity: FragmentActivity): Location? {
            val locationManager: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // The statuses are read once, here. requestPermissions is asynchronous and answers
            // through the activity's callback with request code 2, so a grant only helps a later
            // call.
            var fineLocPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            var coarseLocPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
            //精度最高的获取定位方式：GPS
            //TODO 如果权限获取失败，应该提示一下
            //判断是否拥有权限
            if (fineLocPermission != PackageManager.PERMISSION_GRANTED || coarseLocPermission != PackageManager.PERMISSION_GRANTED) {
                //第一个参数是上下文，第二个参数是要申请的权限，以数组形式，第三个参数是请求码，用于权限回调的判断
                ActivityCompat.requestPermissions(activity, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                ), 2) // 打开权限列表，申请权限
            }

            // GPS is read only with fine permission. The network provider is read only when this
            // is null and coarse permission is granted, so a GPS fix always wins regardless of
            // age.
            val gpsLocation = if(fineLocPermission == PackageManager.PERMISSION_GRANTED)
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null
            //精度稍低的获取定位方式：网络定位
            val networkLocation = if(gpsLocation == null && coarseLocPermission == PackageManager.PERMISSION_GRANTED)
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)else null

            var location : Location? = null
            //如果GPS开关关闭或者没有GPS信号，使用网络定位
            //当前手机的GPS定位，可能是打开了GPS,可能获取不到，那么就使用网络定位
            if (gpsLocation != null) {
                location = gpsLocation
            } else if (networkLocation != null) {
                location = networkLocation
            }
            return location
        }

        /**
         * Rejects anything that is not 6 or 7 characters long before using the car_number_regex
         * resource. For example, a 5-character string returns false without any matching, and a
         * 7-character string passes only if the whole string matches.
         */
        fun isVehicleNumber(vehicleNumber:String): Boolean {
            return if (vehicleNumber.length !=6 && vehicleNumber.length!=7) {
                false
            } else {
                App.instance.getString(R.string.car_number_regex).toRegex().matches(vehicleNumber)
            }
        }

        /**
         * Wraps text in a SpannableString and marks every occurrence of three bracketed titles as
         * colorPrimary touchable spans. tv is handed to each span, and context starts the web
         * page. Text without any title comes back without spans.
         */
        fun generateSp(tv: View?, text: String, context: Context): SpannableString {

            val ss = SpannableString(text)

            // Starts WebActivity with the page address under the extra key "url".
            fun toH5(url:String) {
                context.startActivity<WebActivity>(
                    "url" to url
                )
            }

	        //《示例用户协议》
            var keyIndex = text.indexOf("《示例用户协议》", 0)
            var keyEnd: Int
            // Each search resumes at keyEnd, so matches never overlap. For example, 《示例用户协议》 is 8
            // characters, so a match at 3 covers 3 until 11 and the next search starts at 11.
            while (keyIndex > -1) {
                keyEnd = keyIndex + "《示例用户协议》".length
                val clickSpan = object : QMUITouchableSpan(
                    tv,
                    R.attr.colorPrimary,
                    R.attr.colorPrimary,
                    -1,
                    -1
                ) {
                    // Only this span also tracks the onLoginTreatyClick analytics event.
                    override fun onSpanClick(widget: View) {
                        toH5(NetConst.H5Url.TREATY)
                        SensorsDataAPI.sharedInstance().track("onLoginTreatyClick")
                    }
                }
                // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span,
                // while text inserted at its end does not.
                ss.setSpan(clickSpan, keyIndex, keyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                keyIndex = text.indexOf("《示例用户协议》", keyEnd)
            }

	        // 《示例隐私协议》
            keyIndex = text.indexOf("《示例隐私协议》", 0)
            while (keyIndex > -1) {
                keyEnd = keyIndex + "《示例隐私协议》".length
                val clickSpan = object : QMUITouchableSpan(
                    tv,
                    R.attr.colorPrimary,
                    R.attr.colorPrimary,
                    -1,
                    -1
                ) {
                    override fun onSpanClick(widget: View) {
                        // Both privacy titles open the same PRIVACYAGREEMENT page.
                        toH5(NetConst.H5Url.PRIVACYAGREEMENT)
                    }
                }
                ss.setSpan(clickSpan, keyIndex, keyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                keyIndex = text.indexOf("《示例隐私协议》", keyEnd)
            }

            //《隐私协议》
            keyIndex = text.indexOf("《隐私协议》", 0)
            // 《示例隐私协议》 has 示例 right after the opening bracket, so it contains no 《隐私协议》 substring,
            // and this loop never marks characters the previous loop already covered. For example,
            // a match at 1 spans 1 until 7.
            while (keyIndex > -1) {
                keyEnd = keyIndex + "《隐私协议》".length
                val clickSpan = object : QMUITouchableSpan(
                    tv,
                    R.attr.colorPrimary,
                    R.attr.colorPrimary,
                    -1,
                    -1
                ) {
                    override fun onSpanClick(widget: View) {
                        toH5(NetConst.H5Url.PRIVACYAGREEMENT)
                    }
                }
                ss.setSpan(clickSpan, keyIndex, keyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                keyIndex = text.indexOf("《隐私协议》", keyEnd)
            }

            return ss
        }
    }
}
