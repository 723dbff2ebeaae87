package cn.belnelix.cxt

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.belnelix.cxt.host.Backend
import cn.belnelix.cxt.host.Host
import cn.belnelix.cxt.webview.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

    /** The app from its launcher, past the privacy dialog, on its main screen. */
    fun startApp(): MainActivity {
        host = Host().launch()
        host.until { host.dialog != null }
        tap("同意")
        host.until { host.top is MainActivity }
        return host.top as MainActivity
    }

    /** Every shown view of the top window (or the dialog over it) carrying [text]. */
    fun views(text: String): List<TextView> {
        val found = mutableListOf<TextView>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.toString().replace("\u200B", "") == text) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk((host.dialog?.window ?: host.top.window).decorView)
        return found
    }

    fun tap(text: String) {
        val view = views(text).singleOrNull() ?: throw AssertionError("no \"$text\" in ${host.texts()}")
        view.performClick()
        host.run(100)
    }

    fun tap(view: View) {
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
