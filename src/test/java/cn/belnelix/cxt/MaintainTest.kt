/*
 * Works the maintenance tab through the AppTest helpers, reaching MaintainFragment's view through
 * the maintain extension. It checks the price button's state and toasts, the web pages opened, and
 * the car held by the activity's UserViewModel. ViewModelProvider(main) returns the instance
 * MainActivity created, because the provider is keyed by the activity's store. The last test stops
 * Backend to show how the ads behave when every request fails.
 */
package cn.belnelix.cxt

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.belnelix.cxt.activity.CityActivity
import cn.belnelix.cxt.activity.LoginActivity
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.fragment.maintain.MaintainFragment
import cn.belnelix.cxt.fragment.my.MyFragment
import cn.belnelix.cxt.fragment.shops.ShopsFragment
import cn.belnelix.cxt.host.Backend
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.viewmodel.UserViewModel
import cn.belnelix.cxt.webview.WebActivity
import cn.belnelix.cxt.widget.AdDialog
import cn.bingoogolapple.bgabanner.BGABanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MaintainTest : AppTest() {

    /**
     * single throws unless exactly one MaintainFragment is attached, and requireView throws until
     * its view exists.
     */
    private val MainActivity.maintain get() = supportFragmentManager.fragments.single { it is MaintainFragment }.requireView()
    private val MainActivity.button get() = maintain.findViewById<TextView>(R.id.btn_view_price)

    @Test
    fun cityPickedInPickerReachesMaintenanceButtonAndShops() {
        val main = startApp()
        assertTrue(main.button.isEnabled)
        tap(main.maintain.findViewById<View>(R.id.et_location))
        // Waits until the picker has rendered its city rows.
        host.until { host.top is CityActivity && views("拉萨市").isNotEmpty() }
        // The check mark in a row marks the current city: visible for the current one, gone for
        // another.
        val shanghai = views("上海市").single().parent as View
        assertEquals(View.VISIBLE, shanghai.findViewById<View>(R.id.iv_check).visibility)
        assertEquals(View.GONE, (views("北京市").single().parent as View).findViewById<View>(R.id.iv_check).visibility)
        assertEquals(1, views("更多城市即将开通").size)

        // The tap goes to the row view, the parent of the label.
        tap(views("拉萨市").single().parent as View)
        host.until { host.top === main }
        assertEquals("拉萨市", main.maintain.findViewById<EditText>(R.id.et_location).text.toString())
        // Picking a city without maintenance service disables the button and changes its label.
        assertFalse(main.button.isEnabled)
        assertEquals("该城市暂未开通保养业务", main.button.text)
        val shops = main.supportFragmentManager.fragments.single { it is ShopsFragment }.requireView()
        // The shops tab reacts to the new city with its empty view and no items.
        host.until { shops.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(0, shops.findViewById<RecyclerView>(R.id.shop_list).adapter!!.itemCount)
    }

    @Test
    fun maintenancePriceSavesCarAndOpensMaintainPageOfReturnedId() {
        val main = login()
        val form = main.maintain
        // Waits for the default car to fill the form before editing it.
        host.until { form.findViewById<EditText>(R.id.et_number).text.toString() == "A12345" }
        tap(form.findViewById<View>(R.id.lin_guarantee))
        closeWebPage(NetConst.H5Url.GUARANTEE)
        tap(form.findViewById<View>(R.id.et_brand))
        closeWebPage(NetConst.H5Url.VEHICLE)

        tap(form.findViewById<View>(R.id.tv_province))
        tap("粤")
        // The province picker closes itself after a pick.
        assertNull(host.dialog)
        assertEquals("粤", form.findViewById<TextView>(R.id.tv_province).text)
        // The plate is entered in lower case and the mileage with a unit; the saved car holds
        // B88888 and 33000.
        form.findViewById<EditText>(R.id.et_number).setText("b88888")
        form.findViewById<EditText>(R.id.et_range).setText("33000km")
        tap(main.button)
        closeWebPage(NetConst.H5Url.getMaintainUrl("501", "1"))
        // This is the activity's existing UserViewModel, so its car is the one the price tap
        // saved.
        val car = ViewModelProvider(main).get(UserViewModel::class.java).car.value!!
        assertEquals(listOf("B88888", "粤", "33000", 1001), listOf(car.vehicleLicenseNumber, car.regionAbbreviation, car.distance, car.custId))
    }

    @Test
    fun priceChecksComeInOrderThenModelPageCarIsSavedAfterLoginAsNewUser() {
        val main = startApp()
        val form = main.maintain
        // Each check taps the button and reads the newest toast, so the order of asserted messages
        // is the order the form validates: plate, model, then mileage.
        fun check(expected: String) {
            tap(main.button)
            assertEquals(expected, ShadowToast.getTextOfLatestToast())
        }
        check("请输入车牌号码")
        form.findViewById<EditText>(R.id.et_number).setText("A1")
        check("请选择车辆型号")
        chooseCar(main)
        // The model page's car fills the brand field with brand, model and sales name joined by
        // spaces.
        assertEquals("本田 雅阁 2020款 1.5T", form.findViewById<EditText>(R.id.et_brand).text.toString())
        check("请填写行驶里程")
        form.findViewById<EditText>(R.id.et_range).setText("8000km")
        tap(main.button)
        // While logged out, the tap shows a login prompt dialog instead of a toast.
        assertEquals(1, views("您还没登录，请先登录~").size)
        tap("确定")
        host.until { host.top is LoginActivity }
        login("13800000003", host.top as LoginActivity)

        // After login the two-character plate from earlier fails the format check.
        check("车牌号格式不正确")
        // Another 300 ms shows the invalid plate opened no page.
        host.run(300)
        assertTrue(host.top === main)
        form.findViewById<EditText>(R.id.et_number).setText("b88888")
        tap(main.button)
        host.until { host.top is WebActivity }
        var saved: Car? = null
        // Queries the car list and waits for it; single throws unless exactly one car is stored.
        ViewModelProvider(main).get(UserViewModel::class.java).queryCars().observeForever { saved = it.data.single() }
        host.until { saved != null }
        // The saved car keeps the model page's brand, the upper-cased plate, the initial province
        // and the mileage without its unit.
        assertEquals(listOf("本田", "B88888", "沪", "8000"), saved!!.run { listOf(brand, vehicleLicenseNumber, regionAbbreviation, distance) })
        closeWebPage(NetConst.H5Url.getMaintainUrl(saved!!.id.toString(), "1"))
    }

    @Test
    fun adsShowWhenServedAndHideWhenTheBackendFails() {
        val main = startApp(closeAd = false)
        host.until { host.dialog is AdDialog }
        tap(host.dialog!!.findViewById<View>(R.id.iv_ad))
        // Tapping the dialog's image opens its link, and the dialog is still there after the page
        // closes.
        closeWebPage("https://m.carshop.example/carshop_h5/activity?id=6")
        tap(host.dialog!!.findViewById<View>(R.id.iv_close))
        assertNull(host.dialog)

        val form = main.maintain
        val banner = form.findViewById<BGABanner>(R.id.banner_ad)
        // Waits until the banner shows two pages before checking the two side ads.
        host.until { banner.visibility == View.VISIBLE && banner.itemCount == 2 }
        listOf(R.id.iv_ad2 to 4, R.id.iv_ad3 to 5).forEach { (id, link) ->
            assertEquals(View.VISIBLE, form.findViewById<View>(id).visibility)
            tap(form.findViewById<View>(id))
            closeWebPage("https://m.carshop.example/carshop_h5/activity?id=$link")
        }
        // Ends this run so the app can be launched again with Backend stopped.
        host.quit()

        // With Backend stopped every request fails. The finally block restarts it so later tests
        // find it running.
        Backend.stop()
        try {
            val offline = startApp(closeAd = false).maintain
            // One second lets the failed requests finish; the banner, both side ads and the dialog
            // stay hidden.
            host.run(1000)
            listOf(R.id.banner_ad, R.id.iv_ad2, R.id.iv_ad3).forEach { assertEquals(View.GONE, offline.findViewById<View>(it).visibility) }
            assertNull(host.dialog)
        } finally {
            Backend.start()
        }
    }
}
