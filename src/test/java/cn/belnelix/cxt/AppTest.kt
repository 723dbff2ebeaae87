package cn.belnelix.cxt

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.belnelix.cxt.activity.LoginActivity
import cn.belnelix.cxt.host.Backend
import cn.belnelix.cxt.host.Host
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

    /** The app started, then its login screen opened over the main screen. */
    fun openLogin(): LoginActivity {
        val main = startApp()
        host.start(Intent(main, LoginActivity::class.java))
        return host.top as LoginActivity
    }

    /** The app started, then logged in with the SMS code the backend sent to [mobile]. */
    fun login(mobile: String = "13800000001"): MainActivity {
        val login = openLogin()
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
