/*
 * Walks the My tab. Each row opens its web page, which is then closed. The contact row's dialog
 * sends nothing on cancel and a dial intent on confirm. The banner image opens its ad link.
 */
package cn.belnelix.cxt

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import cn.belnelix.cxt.fragment.my.MyFragment
import cn.belnelix.cxt.network.NetConst
import cn.bingoogolapple.bgabanner.BGABanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MyTest : AppTest() {

    @Test
    fun rowsOpenTheirPagesContactDialsAndTheAdOpensItsLink() {
        val main = startApp()
        tap(main.findViewById<TextView>(R.id.tab_my))
        listOf(
            R.id.rl_my_car to NetConst.H5Url.VEHICLE, R.id.rl_my_order to NetConst.H5Url.ORDER,
            R.id.rl_about to NetConst.H5Url.ABOUT, R.id.rl_privacy to NetConst.H5Url.PRIVACYAGREEMENT,
            R.id.rl_rule to NetConst.H5Url.TREATY
        ).forEach { (row, url) ->
            tap(main.findViewById<View>(row))
            closeWebPage(url)
        }

        tap(main.findViewById<View>(R.id.rl_contact))
        assertEquals(1, views("客服电话:4000000000").size)
        tap("取消")
        assertNull(host.dialog)
        // host.outside collects intents sent outside the app, so it stays empty after cancel.
        assertTrue(host.outside.isEmpty())
        tap(main.findViewById<View>(R.id.rl_contact))
        tap("确定")
        val dial = host.outside.single()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000000000"), dial.data)

        val my = main.supportFragmentManager.fragments.single { it is MyFragment }.requireView()
        val banner = my.findViewById<BGABanner>(R.id.banner_ad)
        // The banner becomes visible once its ads load.
        host.until { banner.visibility == View.VISIBLE }
        tap(banner.getItemImageView(0))
        closeWebPage("https://m.carshop.example/carshop_h5/activity?id=3")
    }
}
