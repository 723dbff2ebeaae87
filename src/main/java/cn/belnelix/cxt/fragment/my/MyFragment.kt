/*
 * Shows a profile screen with the user's name, avatar and car, rows that open web pages, a
 * customer-service dial dialog, logout and an ad carousel. onViewCreated subscribes to the ad
 * LiveData from the fragment-scoped MyViewModel, then wires the clicks and subscribes to user and
 * car data from the activity-scoped UserViewModel, so that data is shared with other fragments of
 * the same activity. Every subscription uses viewLifecycleOwner, so updates stop when the view is
 * destroyed. Most clicks and the lifecycle overrides report events to the Sensors Data analytics
 * SDK.
 */
package cn.belnelix.cxt.fragment.my

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import cn.bingoogolapple.bgabanner.BGABanner
import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.fragment.my.data.MyViewModel
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.viewmodel.UserViewModel
import cn.belnelix.cxt.webview.WebActivity
import cn.belnelix.cxt.widget.RoundedCornerCenterCrop
import cn.belnelix.cxt.utils.Constants
import cn.belnelix.cxt.utils.UserUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.fragment_my.*
import org.jetbrains.anko.support.v4.startActivity

class MyFragment : Fragment() {

    companion object {

        @JvmStatic
        fun newInstance(): MyFragment {
            return MyFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    /**
     * Scoped to the host activity, so other fragments of that activity get this same instance.
     */
    private val userViewModel by activityViewModels<UserViewModel>()
    /**
     * Scoped to this fragment, so it outlives the fragment's view.
     */
    private val viewModel by viewModels<MyViewModel>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls run only after inflation because they use synthetic view references, which
        // need the inflated view.
        initAds()
        initView()

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun initView() {
        rl_my_car.onClick {
            startActivity<WebActivity>("url" to NetConst.H5Url.VEHICLE)
            SensorsDataAPI.sharedInstance().track("onMyCarListClick")
        }

        rl_my_order.onClick {
            startActivity<WebActivity>("url" to NetConst.H5Url.ORDER)
            SensorsDataAPI.sharedInstance().track("onMyOrderListClick")
        }

        rl_about.onClick {
            startActivity<WebActivity>("url" to NetConst.H5Url.ABOUT)
            SensorsDataAPI.sharedInstance().track("onMyAboutClick")
        }

        rl_privacy.onClick {
            startActivity<WebActivity>("url" to NetConst.H5Url.PRIVACYAGREEMENT)
        }

        rl_rule.onClick {
            startActivity<WebActivity>("url" to NetConst.H5Url.TREATY)
        }

        // The same number is shown in the dialog text and handed to the dialer.
        val tel = "4000000000"
        rl_contact.onClick {
        SensorsDataAPI.sharedInstance().track("onMyServiceClick")
        QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("客服电话:$tel")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still places the call.
                    startActivity(Intent(Intent.ACTION_DIAL,Uri.parse("tel:$tel")))
                }
                .show()
        }

        btn_logout.onClick {
            UserUtils.logOut()
        }

        // When imageUrl is null, let is skipped and the elvis branch sets the default head image
        // instead.
        userViewModel.user.observe(viewLifecycleOwner, Observer {
            tv_name.text = it.username
            it.imageUrl?.let {imgUrl ->
                Glide.with(this).load(imgUrl).into(iv_head);
            } ?: iv_head.setImageResource(R.mipmap.default_head)
        })

        userViewModel.car.observe(viewLifecycleOwner, Observer {
            // A null car is skipped, so tv_car keeps its previous text.
            it?.apply {
                // brand is read through it, and carName and salesName through the apply receiver,
                // all from the same car object.
                tv_car.text = "${it.brand} ${carName} ${salesName}"
            }
        })

    }

    private fun initAds() {
        viewModel.getAd(Constants.MY_AD_ID).observe(viewLifecycleOwner, Observer {
            Log.i(tag, it.toString())
            // The banner is shown only when the request succeeded and returned at least one ad,
            // and otherwise keeps its layout visibility.
            if (it.success && it.data.isNotEmpty()) {
                banner_ad.visibility = View.VISIBLE
                // Each model is cast to Ad, and its image is loaded through
                // RoundedCornerCenterCrop with 8 dp and without Glide's animation.
                banner_ad.setAdapter(BGABanner.Adapter { _: BGABanner, view: View, model: Any? , _: Int->
                    Glide.with(this).load((model as Ad).img).apply(RequestOptions.bitmapTransform(RoundedCornerCenterCrop(dip(8)))).dontAnimate().into(view as ImageView)
                })
                banner_ad.setData(it.data, null)

                // A tap casts the slide's model to Ad and opens its link in WebActivity.
                banner_ad.setDelegate { _: BGABanner, _: View, model: Any?, _: Int ->
                    startActivity<WebActivity>("url" to (model as Ad).link)
                    SensorsDataAPI.sharedInstance().track("onMyCarouselAdsClick")
                }
            }
        })

    }

    /**
     * Passes show and hide changes to the analytics SDK so that page views of hidden fragments can
     * be counted.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    /**
     * Passes pager visibility hints to the analytics SDK along with resume and hide events.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
