/*
 * Exercises the shops tab of MainActivity: paging and pull-to-refresh of the shop list, the brand
 * filter, and the distance sort with its location permission. Each test first calls openShops,
 * which stores the tab's root view in shops and waits for the first rows. The list, refresh and
 * names helpers then read from that view. foreverObservers reads LiveEventBus's private
 * observerMap by reflection, so a test can count the lifecycle-free observers on brand_name and
 * sortType before and after a popup is used.
 */
package cn.belnelix.cxt

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.belnelix.cxt.fragment.shops.ShopsFragment
import cn.belnelix.cxt.network.NetConst
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ShopsTest : AppTest() {

    /**
     * Set only by openShops, so any helper below throws UninitializedPropertyAccessException if a
     * test reads it before calling openShops.
     */
    private lateinit var shops: View
    /**
     * These are getters, so each access looks the view up again under shops.
     */
    private val list get() = shops.findViewById<RecyclerView>(R.id.shop_list)
    private val refresh get() = shops.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    private fun openShops(): MainActivity {
        val main = startApp()
        tap(main.findViewById<View>(R.id.tab_shops))
        // single throws unless exactly one ShopsFragment is attached, and requireView throws if
        // its view is not created yet.
        shops = main.supportFragmentManager.fragments.single { it is ShopsFragment }.requireView()
        host.until { list.adapter!!.itemCount > 0 }
        return main
    }

    /** Observers on the bus key [key] held without a lifecycle. */
    private fun foreverObservers(key: String) = LiveEventBus.get<Any>(key).let { bus ->
        bus.javaClass.getDeclaredField("observerMap").apply { isAccessible = true }.get(bus) as Map<*, *>
    }.size

    /**
     * Reads only the laid-out children, so it gives the visible rows rather than every adapter
     * item.
     */
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_shop_name).text.toString() }

    @Test
    fun listPagesThroughToTheLastPageAndRefreshesFromPageOne() {
        openShops()
        host.until { list.childCount > 0 }
        assertEquals(10, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("浦东新区世纪大道100号", row.findViewById<TextView>(R.id.tv_address).text)
        assertEquals(2, row.findViewById<LinearLayout>(R.id.lin_brand).childCount)
        // Loads the second page, which adds 2 rows to the first 10.
        assertTrue(refresh.autoLoadMore())
        host.until { list.adapter!!.itemCount == 12 }
        // Waits until loading has finished, so that the next autoLoadMore is answered for the data
        // rather than refused mid-load; after the last page it must return false.
        host.until { refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())

        assertTrue(refresh.autoRefresh())
        // Refreshing reloads page one, so the count drops from 12 back to 10.
        host.until { list.adapter!!.itemCount == 10 }

        tap(list.getChildAt(0))
        // Expects the detail page for the first row's shopId, S101.
        closeWebPage("${NetConst.H5Url.SHOPDETAIL}?shopId=S101")
    }

    @Test
    fun brandFilterReloadsForTheBrandAndAllBrandsResets() {
        openShops()
        tap(shops.findViewById<View>(R.id.tv_brand))
        host.until { views("奥迪").isNotEmpty() }
        // The brand list holds "全部品牌" first, then letter headers, each followed by its brands. The
        // row text's grandparent is taken as the RecyclerView.
        assertEquals(listOf("全部品牌", "A", "奥迪", "B", "别克", "宝马"),
            (views("全部品牌").single().parent.parent as RecyclerView).let { rv ->
                (0 until 6).map { (rv.getChildAt(it).findViewById<TextView>(R.id.tv_name) ?: rv.getChildAt(it) as TextView).text.toString() }
            })
        // Taps the row that holds the text, not the text itself.
        tap(views("奥迪").single().parent as View)
        host.until { list.adapter!!.itemCount == 3 }
        assertEquals("奥迪", shops.findViewById<TextView>(R.id.tv_brand).text)
        assertEquals(listOf("浦东养护中心", "宝山保养站", "奉贤汽修"), names())
        host.until { views("宝马").isEmpty() }
        // Counted after the first choice, so the comparison at the end shows that reopening the
        // popup added no observer on brand_name.
        val observers = foreverObservers("brand_name")

        tap(shops.findViewById<View>(R.id.tv_brand))
        tap(views("全部品牌").single().parent as View)
        host.until { list.adapter!!.itemCount == 10 }
        assertEquals("全部品牌", shops.findViewById<TextView>(R.id.tv_brand).text)
        host.until { views("宝马").isEmpty() }
        assertEquals(observers, foreverObservers("brand_name"))
    }

    @Test
    fun distanceSortAsksForLocationThenSortsFromIt() {
        val main = openShops()
        val locations = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2300; longitude = 121.4600
        })
        // Counted before the sort popup opens; the wait below passes only once the count is back
        // to this value after a choice.
        val observers = foreverObservers("sortType")
        tap(shops.findViewById<View>(R.id.tv_filter))
        tap(views("距离排序").single().parent as View)
        assertEquals("距离排序", shops.findViewById<TextView>(R.id.tv_filter).text)
        host.until { foreverObservers("sortType") == observers }
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Robolectric does not answer the request itself, so the test grants the permissions and
        // then delivers the result to the activity by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // From the shadow location at 31.23, 121.46, the shop 静安汽修 is expected to sort first.
        host.until { names().firstOrNull() == "静安汽修" }
        // The distance, 0.6km, is shown in front of the address.
        assertEquals("0.6km静安区南京西路1266号", list.getChildAt(0).findViewById<TextView>(R.id.tv_address).text)
        assertEquals("上海市", main.findViewById<EditText>(R.id.et_location).text.toString())
    }
}
