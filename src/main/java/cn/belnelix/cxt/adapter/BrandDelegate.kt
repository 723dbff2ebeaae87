package cn.belnelix.cxt.adapter

import android.content.Context
import android.view.View
import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.Brand
import cn.belnelix.cxt.utils.EventBusKeys
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sylezo.rvadapter.base.DelegateType
import com.sylezo.rvadapter.base.ViewHolder
import kotlinx.android.synthetic.main.brand_item.view.*

/**
 * 品牌列表ItemView切换器
 */
class BrandDelegate : DelegateType<Any> {
    // Brand key of the current selection. An empty string means no brand is chosen.
    private var selectBrand = ""

    // Keeps selectBrand in step with posts from any row or the header, so rows that are bound
    // later draw the check from the latest choice. Observed once per delegate, not on each bind.
    init {
        LiveEventBus.get<String>(EventBusKeys.BRAND_NAME).observeForever {
            this@BrandDelegate.selectBrand = it
        }
    }
    override fun isItemViewType(item: Any, position: Int): Boolean {
        return item is Brand
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.brand_item
    }

    override fun convert(context: Context, holder: ViewHolder, item: Any, position: Int) {
        val brand = item as Brand
        holder.itemView.run {
            tv_name.text = brand.brandName
            Glide.with(context).load(brand.logoUrlPrefix).dontAnimate().into(iv_logo)
            // Only the row whose brand key equals the last posted selection shows the check mark.
            if (brand.brand == selectBrand) {
                iv_check.visibility = View.VISIBLE
            } else {
                iv_check.visibility = View.GONE
            }
            setOnClickListener {
                selectBrand = brand.brand
                // Posts the brand key, not the display name. HeaderDelegate posts an empty string
                // on the same "brand_name" channel.
                LiveEventBus.get<String>(EventBusKeys.BRAND_NAME).post(brand.brand)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }
}
