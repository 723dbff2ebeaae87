/*
 * Shows a paged list of shops in a pull-to-refresh list, filtered by the selected city, the user's
 * default car, a chosen brand and a sort order. City, car and location come from the
 * activity-scoped UserViewModel, while the request and paging state sit in the fragment-scoped
 * ShopsViewModel. Brand and sort choices arrive over LiveEventBus, and each one ends in a call
 * into the view model. Each new shopRequest value subscribes to getShopList(), whose pages either
 * replace or extend the adapter depending on isFirstPage.
 */
package cn.belnelix.cxt.fragment.shops

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.belnelix.cxt.MainActivity
import cn.belnelix.cxt.R
import cn.belnelix.cxt.adapter.ShopListAdapter
import cn.belnelix.cxt.entity.bean.Shop
import cn.belnelix.cxt.entity.bean.ShopData
import cn.belnelix.cxt.entity.bean.ShopRequest
import cn.belnelix.cxt.fragment.shops.data.ShopsViewModel
import cn.belnelix.cxt.utils.EventBusKeys
import cn.belnelix.cxt.viewmodel.UserViewModel
import cn.belnelix.cxt.widget.BrandPopup
import cn.belnelix.cxt.widget.FilterPopup
import cn.belnelix.cxt.widget.SpacesItemDecoration
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import org.jetbrains.anko.textColor
import pub.devrel.easypermissions.EasyPermissions
import razerdp.basepopup.BasePopupWindow

class ShopsFragment : Fragment(),LifecycleOwner {
    private  lateinit var shopAdapter: ShopListAdapter
    /**
     * Scoped to this fragment, so request, brand and paging state are dropped with it;
     * userViewModel is scoped to the activity, so city, car and location are shared with other
     * screens.
     */
    internal val viewModel: ShopsViewModel by viewModels()
    private val userViewModel: UserViewModel by activityViewModels()
    /**
     * Assigned only in getShopBrand after a successful, non-empty brand response, in the same step
     * that attaches the tv_brand click handler that reads it.
     */
    internal lateinit var popupBrand: BrandPopup;
    private  lateinit var popupFilter: FilterPopup;


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shops, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView creates shopAdapter and popupFilter, which the observers registered in initData
        // use once values arrive.
        initView()
        initData()

        userViewModel.city.observe(viewLifecycleOwner,{
            viewModel.changeCity(it.cityId)
            getShopBrand(it.cityId)
        })
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private fun initView(){
        requireView().findViewById<RecyclerView>(R.id.shop_list).layoutManager = LinearLayoutManager(context)
        shopAdapter = ShopListAdapter(context, null)
       // Pixel spacings for SpacesItemDecoration: 12dp above and below each item, 16dp on the left
       // and right.
       val map = hashMapOf("top_space" to QMUIDisplayHelper.dpToPx(12),"bottom_space" to QMUIDisplayHelper.dpToPx(12),"left_space" to QMUIDisplayHelper.dpToPx(16),"right_space" to QMUIDisplayHelper.dpToPx(16))

       // A blank brand makes getShopList build a new first-page request from the brand already
       // stored in viewModel.
       requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { getShopList("") }
        // Loading the next page is left to the view model, and its page comes back through the
        // shopRequest observer in initData.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {viewModel.nextPageShopList()  }

        requireView().findViewById<RecyclerView>(R.id.shop_list).addItemDecoration(SpacesItemDecoration(map))
        requireView().findViewById<RecyclerView>(R.id.shop_list).adapter = shopAdapter
        context?.let {
           // FilterPopup and the tv_filter click listener are set up only when the fragment has a
           // context.
           popupFilter = FilterPopup(it, 0);
            requireView().findViewById<TextView>(R.id.tv_filter).onClick {
                SensorsDataAPI.sharedInstance().track("onShopListSortByDistanceClick")
                popupFilter.setPopupGravityMode(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
                    .setPopupGravity(Gravity.BOTTOM)
                    .setAlignBackground(true).showPopupWindow(requireView().findViewById<TextView>(R.id.tv_filter));
            }
        }
    }

    private fun initData(){
        userViewModel.city.observe(viewLifecycleOwner,{
            getShopBrand(it.cityId)
            getShopList("")
        })

        userViewModel.car.observe(viewLifecycleOwner,{
            // Only a car flagged isDefault == 1 sets defaultBrand and reloads the list; a null or
            // non-default car is ignored.
            if (it != null && it.isDefault == 1) {
                userViewModel.defaultBrand = it.brand
                getShopList("")
            }
        })

        viewModel.shopRequest.observe(viewLifecycleOwner,{
            // On success, isFirstPage tells setUpShopListData whether to replace the list or
            // append to it; a failed response changes no data.
            viewModel.getShopList().observe(viewLifecycleOwner, Observer {
                if (it.success) {
                    setUpShopListData(it.data, it.data.isFirstPage)
                }
                // Runs whether or not the call succeeded, so the refresh and load-more spinners
                // always stop.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            })
        })
        // A published brand is stored in viewModel.brand and passed on non-blank, so getShopList
        // takes the changeBrand path, not the request-building one.
        LiveEventBus.get(EventBusKeys.BRAND_NAME, String::class.java).observe(viewLifecycleOwner, Observer {
            viewModel.brand = it
            getShopList(it)
            requireView().findViewById<TextView>(R.id.tv_brand).textColor = resources.getColor(R.color.colorPrimary)
        })
        LiveEventBus.get(EventBusKeys.SORT_TYPE, Int::class.java).observe(viewLifecycleOwner, Observer {
            viewModel.filterShopList(it)
            // 0 shows the recommended-order label; any other value selects distance order and,
            // unless both location permissions are held, asks MainActivity for a location.
            if (it == 0) {
                requireView().findViewById<TextView>(R.id.tv_filter).text = "推荐排序"
            } else {
                requireView().findViewById<TextView>(R.id.tv_filter).text = "距离排序"
                context?.let { con ->
                    if (!EasyPermissions.hasPermissions(con, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        (activity as MainActivity).getLocation();
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tv_filter).textColor = resources.getColor(R.color.colorPrimary)
        })
    }
    private fun getShopBrand( cityId: Int) {
        //进行初始车辆品牌
        viewModel.getShopBrand( cityId).observe(viewLifecycleOwner, Observer {
            if (it.success) {
                var data = it.data
                if (data.isNotEmpty()) {
                    for (i in data.indices) {
                        // section keeps the first character and brandName the text from index 4
                        // on, so "abcdEfg" gives "a" and "Efg"; a brand shorter than 4 characters
                        // makes substring throw.
                        data[i].section = data[i].brand.substring(0, 1)
                        data[i].brandName = data[i].brand.substring(4)
                    }
                    context?.let {
                        popupBrand = BrandPopup(it, data);
                    }
                    requireView().findViewById<TextView>(R.id.tv_brand).onClick {
                        SensorsDataAPI.sharedInstance().track("onShopListSortByBrandClick")
                        popupBrand.setPopupGravityMode(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
                            .setPopupGravity(Gravity.BOTTOM)
                            .setAlignBackground(true).showPopupWindow(requireView().findViewById<TextView>(R.id.tv_filter));
                    }
                }
            }
        })
    }

    /**
     * sortType defaults to the current request's sort type, or 0 when no request exists yet.
     */
    private fun getShopList(brand: String, sortType: Int = viewModel.shopRequest.value?.sortType ?: 0) {
        // A blank brand builds a fresh first-page request of 10 items: city falls back to 1 and
        // location may be null. A non-blank brand goes to changeBrand, and the label drops its
        // first 4 characters.
        if (brand.isBlank()) {
            var b = viewModel.brand
            if (b.isBlank()) {
                requireView().findViewById<TextView>(R.id.tv_brand).text = "全部品牌"
            }
            val request: ShopRequest = ShopRequest(
                b,
                userViewModel.city.value?.cityId ?: 1,
                userViewModel.defaultBrand,
                userViewModel.location.value?.lat,
                userViewModel.location.value?.lon,
                pageNum = 1,
                pageSize = 10,
                sortType
            )
            viewModel.queryShopList(request)
        } else {
            viewModel.changeBrand(brand)
            requireView().findViewById<TextView>(R.id.tv_brand).text = brand.substring(4)
        }
    }

    internal fun setUpShopListData(shopData: ShopData, needRefresh: Boolean) {
        var shops: MutableList<Shop> = shopData.list
        // An empty page shows the empty view; any items hide it.
        if (shops.size == 0) {
            requireView().findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.empty_view).visibility = View.GONE
        }
        // needRefresh replaces the adapter contents; otherwise the page is appended below the
        // items already shown.
        if (needRefresh) {
            shopAdapter.refresh(shops)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            shopAdapter.loadMore(shops)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        // Load-more stays enabled only while the server reports a further page.
        if (shopData.hasNextPage) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }

    }
    /**
     * Forwards hide/show, resume and user-visible-hint changes to Sensors Data so that fragment
     * views are tracked.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
