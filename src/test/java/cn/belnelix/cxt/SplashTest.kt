/*
 * Follows the splash screen over three launches in one test, quitting the Host before each new
 * one. The first launch shows the consent dialog, and refusing it toasts while keeping
 * SplashActivity and the dialog. The second shows the dialog again, opens the privacy link, then
 * accepts and reaches MainActivity with its three tabs. The third shows no dialog, so the app's
 * stored state carries across launches, and it reaches MainActivity no sooner than 2000 ms after
 * starting.
 */
package cn.belnelix.cxt

import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import cn.belnelix.cxt.activity.SplashActivity
import cn.belnelix.cxt.fragment.maintain.MaintainFragment
import cn.belnelix.cxt.fragment.my.MyFragment
import cn.belnelix.cxt.fragment.shops.ShopsFragment
import cn.belnelix.cxt.host.Host
import cn.belnelix.cxt.network.NetConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SplashTest : AppTest() {

    @Test
    fun firstLaunchAsksConsentThenLaterLaunchOpensMainAfterTwoSeconds() {
        host = Host().launch()
        host.until { host.dialog != null }
        assertEquals(1, views("安途隐私协议").size)

        tap("不同意")
        assertEquals("您需要同意相关协议方可使用本软件", ShadowToast.getTextOfLatestToast())
        assertTrue(host.top is SplashActivity && host.dialog != null)
        host.quit()
        // The refusal was not remembered, so the dialog is expected again.
        host = Host().launch()
        host.until { host.dialog != null }
        assertTrue(host.top is SplashActivity)

        val message = host.texts().first { it.contains("《隐私协议》") }
        val text = views(message).single().text as Spanned
        val start = text.indexOf("《隐私协议》")
        // Calls the span found at the link's first character directly, since a tap on the TextView
        // would not land on that offset.
        text.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(views(message).single())
        closeWebPage(NetConst.H5Url.PRIVACYAGREEMENT)

        tap("同意")
        host.until { host.top is MainActivity }
        // The splash must have finished, so follow() dropped it from the stack.
        assertFalse(host.activities.any { it is SplashActivity })
        val main = host.top as MainActivity
        listOf(R.id.tab_maintain to "保养", R.id.tab_shops to "门店", R.id.tab_my to "我的").forEach { (id, label) ->
            assertEquals(label, main.findViewById<TextView>(id).text)
        }
        // The class-name prefix leaves out fragments that are not from the app's own package.
        val tabs = main.supportFragmentManager.fragments.filter { it.javaClass.name.startsWith("cn.belnelix") }
        val shown = tabs.associate { it.javaClass to it.isHidden }
        // Only the maintain tab is visible at first.
        assertEquals(mapOf(MaintainFragment::class.java to false, ShopsFragment::class.java to true, MyFragment::class.java to true), shown)
        tap(main.findViewById<TextView>(R.id.tab_my))
        assertTrue(tabs.single { !it.isHidden } is MyFragment)

        host.quit()
        val launched = SystemClock.uptimeMillis()
        host = Host().launch()
        assertNull(host.dialog)
        assertTrue(host.top is SplashActivity)
        host.until { host.top is MainActivity }
        // Under Robolectric, SystemClock moves as Host.run idles the main looper by 20 ms per
        // pass. This therefore measures the splash delay in looper time.
        assertTrue(SystemClock.uptimeMillis() - launched >= 2000)
    }
}
