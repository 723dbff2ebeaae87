/*
 * Drives a form where the user enters a license plate, region abbreviation, mileage, car model and
 * city, then asks for a maintenance price page. onViewCreated wires the click handlers and the
 * LiveData observers. The activity-scoped UserViewModel supplies the car, location and city that
 * fill the form, and the fragment-scoped MaintainViewModel supplies three ad slots. The price
 * button checks the fields in a fixed order, then saveCar sends the car to the server and, on
 * success, stores it locally and opens a web page built from the response and the city id. The
 * city's status decides whether that button is enabled at all.
 */
package cn.belnelix.cxt.fragment.maintain

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import cn.belnelix.cxt.activity.CityActivity
import cn.belnelix.cxt.activity.LoginActivity
import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.entity.bean.Car
import cn.belnelix.cxt.fragment.maintain.data.MaintainViewModel
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.utils.AllCapTransformationMethod
import cn.belnelix.cxt.utils.Constants
import cn.belnelix.cxt.utils.UserUtils
import cn.belnelix.cxt.utils.Utils
import cn.belnelix.cxt.viewmodel.UserViewModel
import cn.belnelix.cxt.webview.WebActivity
import cn.belnelix.cxt.widget.RoundedCornerCenterCrop

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.custom.keyboard.adapter.CustomKeyboardAdapter
import com.custom.keyboard.custom.ReferredProvincesKeyboard
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import kotlinx.android.synthetic.main.fragment_maintain.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

class MaintainFragment : Fragment() {

    /**
     * Scoped to this fragment, so the ad requests belong to this screen alone.
     */
    private val viewModel: MaintainViewModel by viewModels()
    /**
     * Shared with the host activity, so car, location and city values set anywhere in that
     * activity reach this form through the observers below.
     */
    private val userViewModel: UserViewModel by activityViewModels()

    companion object {
        // The picker is launched from the host activity, so the result for this code goes to that
        // activity's onActivityResult rather than to this fragment's.
        const val REQUEST_CODE_CITY = 123
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_maintain, container, false)
    }

    /**
     * All wiring happens here because the synthetic view references need the inflated view.
     * Observers use viewLifecycleOwner, so they detach when the view is destroyed even if the
     * fragment itself survives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAds()

        initKeyboard()

        lin_guarantee.onClick {
            SensorsDataAPI.sharedInstance().track("onHomeBaozhangClick")
            startActivity<WebActivity>("url" to NetConst.H5Url.GUARANTEE)
        }

        et_brand.onClick {
            SensorsDataAPI.sharedInstance().track("onHomeChangeCarClick")
            // Only a logged-in user whose car value is already set goes to the garage page.
            // Everyone else goes to the model picker, including a logged-in user whose car is
            // still null.
            if (UserUtils.hasLogin() && userViewModel.car.value != null) {
                //进入我的车库
                startActivity<WebActivity>("url" to NetConst.H5Url.VEHICLE)
            } else {
                //进入车型选择
                startActivity<WebActivity>("url" to NetConst.H5Url.VEHICLECARS)
            }
        }

        et_brand.addTextChangedListener(object : TextWatcher {

            // A non-empty field gets 16sp text and an empty field goes back to 21sp, so a long
            // brand, model and sales-name string is drawn smaller.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    et_brand.textSize = 16f
                } else {
                    et_brand.textSize = 21f
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        btn_view_price.onClick {
            //看保养价格
            SensorsDataAPI.sharedInstance().track("onHomeMaintanenceClick")
            val car: Car? = userViewModel.car.value
            // The text itself is uppercased because a TransformationMethod only changes how
            // characters are drawn, not what getText returns.
            val carNum: String = et_number.text.toString().toUpperCase()
            val range: String = et_range.text.toString()
            val region: String = tv_province.text.toString()
            val cityId = userViewModel.getCityId()
            // Checks run top to bottom and only the first failure is reported. For example, an
            // empty plate with no car selected shows only the plate prompt. Login is checked last,
            // so a logged-out user sees field prompts before the login dialog.
            when {
                carNum.isEmpty() -> {
                    //没有输入车牌号
                    requireActivity().toast("请输入车牌号码")
                }
                car == null -> {
                    //需要选择车型号
                    requireActivity().toast("请选择车辆型号")
                }
                range.isEmpty() -> {
                    //需要填写历史里程
                    requireActivity().toast("请填写行驶里程")
                }
                // A city id of 0 counts as no city chosen.
                cityId == 0 -> {
                    //需要选择城市
                    requireActivity().toast("请选择城市")
                }
                !UserUtils.hasLogin() -> {
                    //没有登录
                    QMUIDialog.MessageDialogBuilder(activity)
                            .setMessage("您还没登录，请先登录~")
                            .addAction("取消", QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                            })
                            .addAction("确定", QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                                startActivity<LoginActivity>()
                            })
                            .show()
                }
                else -> {
                    // Here car is smart-cast to non-null because the car == null branch above has
                    // already taken the null case.
                    saveCar(car, carNum, range, region, cityId)
                }
            }
        }
        et_location.onClick {
            SensorsDataAPI.sharedInstance().track("onHomeChangeCityClick")
            val cityInfo = UserUtils.getCityInfo()
            // The current city info goes along as the "city" extra, and REQUEST_CODE_CITY tags the
            // result.
            activity?.startActivityForResult<CityActivity>(
                    REQUEST_CODE_CITY,
                    "city" to cityInfo
            )
        }

        et_number.transformationMethod =
                AllCapTransformationMethod(true)
        // A non-null location is shown in the field, stored in UserUtils, converted to city info
        // and pushed into userViewModel.city. That push also fires the city observer below. The
        // button state follows the location's status.
        userViewModel.location.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                et_location.setText(it.cityName)
                UserUtils.location = it
                userViewModel.city.value = UserUtils.setCityInfo(it)
                setMaintainBtn(it.status)
            }
        })

        // Any change to the shared city, including the one pushed by the location observer above,
        // refreshes the city field and the button state.
        userViewModel.city.observe(viewLifecycleOwner, Observer {
            et_location.setText(it.cityName)
            setMaintainBtn(it.status)
        })
        // Each car emission refills the form, and a null emission clears it.
        userViewModel.car.observe(viewLifecycleOwner, Observer { initCarInfo(it) })
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun initCarInfo(car: Car?) {

        // With no car, every field is emptied and the province text goes back to a fixed default
        // abbreviation.
        if (car == null) {
            et_number.setText("")
            tv_province.text = "沪"
            et_brand.setText("")
            et_range.setText("")
        } else {
            // For a real car, the plate, province and mileage keep their current text when the
            // car's value is null or empty, so input typed earlier survives. The brand text is
            // replaced in every case, e.g. brand "A", carName "B", salesName "C" gives "A B C".
            if (!car.vehicleLicenseNumber.isNullOrEmpty()) {
                et_number.setText(car.vehicleLicenseNumber)
            }
            if (!car.regionAbbreviation.isNullOrEmpty()) {
                tv_province.text = car.regionAbbreviation
            }
            et_brand.setText(car.brand + " " + car.carName + " " + car.salesName)
            // logoUrl is appended to a fixed image host, so it must be a path on that host.
            Glide.with(this)
                    .load("https://img2.tuhu.org" + car.logoUrl)
                    .into(iv_brand)
            if (!car.distance.isNullOrEmpty()) {
                et_range.setText(car.distance)
            }
        }
    }

    /**
     * Runs only after the form checks pass. The plate format is checked first. Then the passed car
     * is changed in place, so the same object is both sent to the server and saved locally.
     */
    private fun saveCar(car: Car, carNum: String, range: String, region: String, cityId: Int?) {
        if (!Utils.isVehicleNumber(carNum)) {
            requireActivity().toast("车牌号格式不正确")
            return
        }
        car.vehicleLicenseNumber = carNum
        // Strips the unit, so "12000km" becomes "12000".
        car.distance = range.replace("km", "")
        car.regionAbbreviation = region
        // custId is set only when a user with an id exists; otherwise the car keeps its previous
        // value.
        UserUtils.user?.userId?.let { car.custId = it }
        // Each call observes a fresh LiveData bound to viewLifecycleOwner, so a response that
        // arrives after the view is destroyed is not delivered.
        userViewModel.saveCarToServer(car)
                .observe(
                        viewLifecycleOwner,
                        Observer {
                            // The car is saved locally only after the server accepts it. The
                            // server's data and the city id then form the page URL.
                            if (it.success) {
                                userViewModel.saveCar(car)
                                //跳转到网页
                                startActivity<WebActivity>(
                                        "url" to NetConst.H5Url.getMaintainUrl(
                                                it.data,
                                                cityId.toString()
                                        )
                                )
                            } else {
                                requireActivity().toast(it.message)
                            }
                        }
                )
    }

    private fun setMaintainBtn(status: Int) {
        // Only status 1 enables the button. Any other value disables it and shows a message that
        // the service is not open in this city, so the click checks above cannot run for such
        // cities.
        if (status == 1) {
            btn_view_price.isEnabled = true
            btn_view_price.setTextColor(resources.getColor(R.color.white))
            btn_view_price.setBgData(resources.getColorStateList(R.color.colorPrimary))
            btn_view_price.text = "查看保养价格"
        } else {
            btn_view_price.isEnabled = false
            btn_view_price.setTextColor(resources.getColor(R.color.text_hint))
            btn_view_price.setBgData(resources.getColorStateList(R.color.btn_disable))
            btn_view_price.text = "该城市暂未开通保养业务"
        }
    }

    /**
     * The province keyboard reports a position, which is used as an index into the
     * province_abbreviation array. The keyboard's key order must therefore match that array.
     */
    private fun initKeyboard() {

        tv_province.onClick {
            SensorsDataAPI.sharedInstance().track("onHomeChangeRegionAbbreviationClick")
            // The soft keyboard is hidden first, so it does not stay open under the custom
            // keyboard.
            QMUIKeyboardHelper.hideKeyboard(it)
            ReferredProvincesKeyboard.build(
                    context,
                    CustomKeyboardAdapter.OnKeyboardClickListener {
                        tv_province.text = resources.getStringArray(R.array.province_abbreviation)[it]
                    })
        }
    }

    /**
     * Requests three ad slots independently. Each slot shows itself only when its request succeeds
     * with a non-empty list, and hides on failure or an empty list.
     */
    private fun initAds() {
        viewModel.getAd(Constants.HOME_AD_ID).observe(
                viewLifecycleOwner,
                Observer {
                    Log.i(this.tag, it.toString())
                    if (it.success && it.data.isNotEmpty()) {
                        banner_ad.visibility = View.VISIBLE
                        // 设置所有广告图片
                        banner_ad.setAdapter(
                                BGABanner.Adapter<View, Any> { _, itemView, model, _ ->
                                    Glide.with(this)
                                            .load((model as Ad).img)
                                            .apply(
                                                    RequestOptions.bitmapTransform(
                                                            RoundedCornerCenterCrop(dip(8))
                                                    )
                                            )
                                            .dontAnimate()
                                            .into(itemView as ImageView)
                                }
                        )
                        banner_ad.setData(it.data, null)
                        banner_ad.setDelegate(BGABanner.Delegate<View, Any> { _, _, model, _ ->
                            //点击了该广告
                            SensorsDataAPI.sharedInstance().track("onHomeCarouselAdsClick")
                            startActivity<WebActivity>("url" to (model as Ad).link)
                        })
                    } else {
                        banner_ad.visibility = View.GONE
                    }
                }
        )
        viewModel.getAd(Constants.HOME_LEFT_AD_ID).observe(
                viewLifecycleOwner, Observer { result ->
            Log.i(this.tag, result.toString())
            if (result.success && result.data.isNotEmpty()) {
                iv_ad2.visibility = View.VISIBLE
                // Only the first ad in the list fills the left slot; any further items are
                // ignored.
                Glide.with(this)
                        .load(result.data[0].img)
                        .apply(RequestOptions.bitmapTransform(RoundedCornerCenterCrop(dip(8))))
                        .dontAnimate()
                        .into(iv_ad2)
                // The click listener captures this emission's result, and a later emission
                // replaces it with a new one.
                iv_ad2.onClick {
                    //点击广告
                    SensorsDataAPI.sharedInstance().track("onHomeActivityAdsClick")
                    startActivity<WebActivity>("url" to result.data[0].link)
                }
            } else {
                iv_ad2.visibility = View.GONE
            }
        }
        )
        // Works the same way as the left slot and records the same analytics event name, so clicks
        // on the two slots cannot be told apart in that event.
        viewModel.getAd(Constants.HOME_RIGHT_AD_ID).observe(
                viewLifecycleOwner, Observer { result ->
            Log.i(this.tag, result.toString())
            if (result.success && result.data.isNotEmpty()) {
                iv_ad3.visibility = View.VISIBLE
                Glide.with(this)
                        .load(result.data[0].img)
                        .apply(RequestOptions.bitmapTransform(RoundedCornerCenterCrop(dip(8))))
                        .dontAnimate()
                        .into(iv_ad3)
                iv_ad3.onClick {
                    //点击广告
                    SensorsDataAPI.sharedInstance().track("onHomeActivityAdsClick")
                    startActivity<WebActivity>("url" to result.data[0].link)
                }
            } else {
                iv_ad3.visibility = View.GONE
            }
        }
        )
    }

    /**
     * This hook, together with onResume and setUserVisibleHint below, forwards visibility changes
     * to the analytics helper, so page tracking follows show/hide switches as well as resumes.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
