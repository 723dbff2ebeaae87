/*
 * Hosts the three tab fragments in one container and keeps the shared UserViewModel in step with
 * login, logout, vehicle picks, location and city results. On a fresh start the three fragments
 * are added once, tagged with their tab view ids; on recreation they are found again by those
 * tags, so none is added twice. showTab then hides all but one fragment and recolours the tab
 * labels. A login event or a stored session runs loadUser, which fetches the user, stores it, and
 * only then queries cars to save the default one.
 */
package cn.belnelix.cxt

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.entity.bean.LocationRequest
import cn.belnelix.cxt.fragment.maintain.MaintainFragment
import cn.belnelix.cxt.fragment.my.MyFragment
import cn.belnelix.cxt.fragment.shops.ShopsFragment
import cn.belnelix.cxt.utils.Constants
import cn.belnelix.cxt.utils.EventBusKeys
import cn.belnelix.cxt.utils.InjectorUtils
import cn.belnelix.cxt.utils.UserUtils
import cn.belnelix.cxt.utils.Utils
import cn.belnelix.cxt.viewmodel.UserViewModel
import cn.belnelix.cxt.widget.AdDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import org.jetbrains.anko.textColor

/**
 * 首页：保养、门店、我的 三个页签，切换时显示或隐藏
 */
class MainActivity : BaseActivity() {

    private lateinit var userViewModel: UserViewModel
    /**
     * Tab view ids, in the same order as the fragments built in onCreate. Each id's string form is
     * that fragment's tag, and its index is what showTab receives.
     */
    private val tabs = listOf(R.id.tab_maintain, R.id.tab_shops, R.id.tab_my)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Made here first, so the fragments' activityViewModels() find this instance.
        userViewModel = ViewModelProvider(this, InjectorUtils.providerUserViewModelFactory())
            .get(UserViewModel::class.java)

        // After recreation the FragmentManager already holds the fragments, and !! throws if any
        // of the three tags is not found.
        val fragments = if (savedInstanceState != null) {
            tabs.map { supportFragmentManager.findFragmentByTag(it.toString())!! }
        } else {
            // The order must match tabs: index 0 is maintain, 1 is shops and 2 is my.
            listOf(MaintainFragment(), ShopsFragment(), MyFragment.newInstance()).also { list ->
                val transaction = supportFragmentManager.beginTransaction()
                list.forEachIndexed { i, f -> transaction.add(R.id.container, f, tabs[i].toString()) }
                // commitNow attaches the fragments synchronously, before showTab's own transaction
                // is built.
                transaction.commitNow()
            }
        }
        tabs.forEachIndexed { i, id -> findViewById<TextView>(id).onClick { showTab(fragments, i) } }
        // This runs on every onCreate, including after recreation, so the maintain tab is the one
        // shown each time.
        showTab(fragments, 0)

        // A logout only clears the saved car here, while each login success fetches the user and
        // the default car again.
        LiveEventBus.get<Boolean>(EventBusKeys.LOGIN_SUCCESS).observe(this) { loadUser() }
        LiveEventBus.get<Boolean>(EventBusKeys.LOG_OUT).observe(this) { userViewModel.saveCar(null) }
        LiveEventBus.get<Car>(EventBusKeys.VEHICLE_SELECTED).observe(this) { userViewModel.saveCar(it) }
        // A session already stored at launch is loaded without waiting for a login event.
        if (UserUtils.hasLogin()) loadUser()
        showAd()
    }

    /**
     * Builds one transaction per tap. For example, index 1 shows the shops fragment, hides the
     * other two, and gives only the second label colorPrimary.
     */
    private fun showTab(fragments: List<Fragment>, index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f -> if (i == index) transaction.show(f) else transaction.hide(f) }
        // commit is asynchronous, unlike onCreate's commitNow, but the label colours change at
        // once.
        transaction.commit()
        tabs.forEachIndexed { i, id ->
            findViewById<TextView>(id).textColor =
                resources.getColor(if (i == index) R.color.colorPrimary else R.color.text_hint)
        }
    }

    /**
     * Loads the logged-in user and that user's default car.
     */
    private fun loadUser() {
        // Each call observes a new LiveData. The car query starts only after a successful user
        // fetch, and a failure leaves the stored user and car untouched.
        userViewModel.getUserFromApi().observe(this) { res ->
            if (res.success) {
                userViewModel.saveUser(res.data)
                UserUtils.user = res.data
                // Only the first car with isDefault == 1 is saved. With an empty list or no such
                // car, the saved car stays as it was.
                userViewModel.queryCars().observe(this) { cars ->
                    if (cars.success) cars.data.firstOrNull { it.isDefault == 1 }?.let { userViewModel.saveCar(it) }
                }
            }
        }
    }

    private fun showAd() {
        // Only the first ad of a successful, non-empty list is shown; an empty list or a failure
        // shows no dialog.
        userViewModel.getAd(Constants.HOME_MODAL_AD_ID).observe(this) {
            if (it.success && it.data.isNotEmpty()) AdDialog(this, it.data[0]).show()
        }
    }

    /**
     * Asks for the location permission when missing; a known position goes to the backend and the
     * city found there to userViewModel.location.
     */
    fun getLocation() {
        // A null location ends the call here. onRequestPermissionsResult calls this again after a
        // grant.
        val location = Utils.getLocation(this) ?: return
        // Only a successful answer replaces location, so a failure keeps the previous value.
        userViewModel.getLocationInfo(LocationRequest(location.latitude.toString(), location.longitude.toString()))
            .observe(this) { if (it.success) userViewModel.location.value = it.data }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any request code re-enters getLocation, but only when every permission was granted. An
        // empty grantResults, as from a cancelled request, does nothing.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) getLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The city comes back under the key "city" and is stored both in UserUtils and in the
        // shared LiveData. A cancel or a missing extra changes neither.
        if (requestCode == MaintainFragment.REQUEST_CODE_CITY && resultCode == RESULT_OK) {
            data?.getParcelableExtra<City>("city")?.let {
                UserUtils.city = it
                userViewModel.city.value = it
            }
        }
    }
}
