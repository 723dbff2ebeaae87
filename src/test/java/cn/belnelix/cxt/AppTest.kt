package cn.belnelix.cxt

import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.belnelix.cxt.activity.LoginActivity
import cn.belnelix.cxt.host.Backend
import cn.belnelix.cxt.host.Host
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.utils.UserUtils
import cn.belnelix.cxt.webview.WebActivity
import cn.belnelix.cxt.widget.AdDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app run by the host against the backend stand-in, with the steps a user takes.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var host: Host

    @Before
    fun backend() {
        Backend.start()
    }

    /** The app from its launcher, past the privacy dialog (first launch), on its main screen. */
    fun startApp(closeAd: Boolean = true): MainActivity {
        host = Host().launch()
        host.until { host.dialog != null || host.top is MainActivity }
        if (host.top !is MainActivity) tap("同意")
        host.until { host.top is MainActivity && (!closeAd || host.dialog is AdDialog) }
        if (closeAd) tap(host.dialog!!.findViewById<View>(R.id.iv_close))
        return host.top as MainActivity
    }

    /** The car-model page, opened from the brand field, hands back a car as the page does through its interface. */
    fun chooseCar(main: MainActivity) {
        tap(main.findViewById<View>(R.id.et_brand))
        host.until { host.top is WebActivity }
        val page = shadowOf(host.top.findViewById<WebView>(R.id.webview))
        assertEquals(NetConst.H5Url.VEHICLECARS, page.lastLoadedUrl)
        val android = page.getJavascriptInterface("android")
        android.javaClass.getMethod("vehicleSelected", String::class.java).invoke(android, """{"brand": "本田",
            "carName": "雅阁", "salesName": "2020款 1.5T", "logoUrl": "/logo/honda.png", "id": 0, "isDefault": 0}""")
        host.until { host.top === main }
    }

    /** The app started logged out, a car chosen and the form filled, then 查看保养价格 → 确定 opens the login screen. */
    fun openLogin(): LoginActivity {
        val main = startApp()
        chooseCar(main)
        main.findViewById<EditText>(R.id.et_number).setText("B88888")
        main.findViewById<EditText>(R.id.et_range).setText("8000")
        tap(main.findViewById<View>(R.id.btn_view_price))
        tap("确定")
        host.until { host.top is LoginActivity }
        return host.top as LoginActivity
    }

    /** Logs in on [login] with the SMS code the backend sent to [mobile]. */
    fun login(mobile: String = "13800000001", login: LoginActivity = openLogin()): MainActivity {
        val main = host.activities.first() as MainActivity
        login.findViewById<EditText>(R.id.mobile).setText(mobile)
        Backend.sms.remove(mobile)
        tap(login.findViewById<View>(R.id.get_captcha))
        host.until { Backend.sms[mobile] != null }
        login.findViewById<EditText>(R.id.captcha).setText(Backend.sms[mobile])
        tap(login.findViewById<View>(R.id.login))
        host.until { host.top === main && UserUtils.user != null }
        return main
    }

    /** Every shown view carrying [text] in the topmost window (activity, dialog or popup) that has one. */
    fun views(text: String): List<TextView> = WindowManagerGlobal.getInstance().windowViews.asReversed()
        .map { root -> host.textViews(root).filter { it.text.toString().replace("\u200B", "") == text } }
        .firstOrNull { it.isNotEmpty() } ?: emptyList()

    fun tap(text: String) {
        val view = views(text).singleOrNull() ?: throw AssertionError("no \"$text\" in ${host.texts()}")
        tap(view)
    }

    /** A tap, a while after the last one (the app ignores taps within 200 ms). */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        view.performClick()
        host.run(100)
    }

    /** Waits for the web page on [url], then closes it with its back button. */
    fun closeWebPage(url: String) {
        host.until { host.top is WebActivity }
        val web = host.top
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        tap(web.findViewById<View>(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back))
        host.until { host.top !== web }
    }
}
