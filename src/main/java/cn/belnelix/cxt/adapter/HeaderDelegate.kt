/*
 * Draws the first row of the brand list, a String label whose check shows while no brand is
 * chosen. Tapping it posts an empty name on the BRAND_NAME bus, which this delegate and every
 * BrandDelegate observe, so the choice is cleared in all of them.
 */
package cn.belnelix.cxt.adapter

import android.content.Context
import android.view.View
import cn.belnelix.cxt.R
import cn.belnelix.cxt.utils.EventBusKeys
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sylezo.rvadapter.base.DelegateType
import com.sylezo.rvadapter.base.ViewHolder
import kotlinx.android.synthetic.main.brand_header.view.*

/**
 * 品牌列表ItemView切换器
 */
class HeaderDelegate : DelegateType<Any> {

    private var selectBrand = ""

    // Observed once per delegate, not on each bind.
    init {
        LiveEventBus.get<String>(EventBusKeys.BRAND_NAME).observeForever {
            this@HeaderDelegate.selectBrand = it
        }
    }

    override fun isItemViewType(item: Any, position: Int): Boolean {
        // Only a String at position 0 is a header; later Strings are left to other delegates.
        return item is String && position == 0
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.brand_header
    }

    override fun convert(context: Context, holder: ViewHolder, item: Any, position: Int) {
        val itemView = holder.itemView
        itemView.tv_name.text = item as String
        itemView.setOnClickListener {
            LiveEventBus.get<String>(EventBusKeys.BRAND_NAME).post("")
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Set only while binding, so a new post shows once the row is bound again.
        if (selectBrand.isBlank()) {
            itemView.iv_check.visibility = View.VISIBLE
        } else {
            itemView.iv_check.visibility = View.GONE
        }
    }
}
