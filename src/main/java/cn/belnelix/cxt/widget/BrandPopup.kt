/*
 * Lists brands grouped by section in a popup, with an all-brands row first. The rows are built
 * once, when the content view is created. The bus observer is added on show and removed on
 * dismiss, so it is not left registered after the popup closes. Tapping the bg view also closes
 * the popup.
 */
package cn.belnelix.cxt.widget

import android.content.Context
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.belnelix.cxt.R
import cn.belnelix.cxt.adapter.ShopBrandAdapter
import cn.belnelix.cxt.entity.bean.Brand
import cn.belnelix.cxt.utils.EventBusKeys

import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick

import razerdp.basepopup.BaseLazyPopupWindow

class BrandPopup(context: Context, data: List<Brand>) : BaseLazyPopupWindow(context) {
    private lateinit var rvlist: RecyclerView
    private var list: List<Brand> = data


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.brand_list)
    }

    // Any brand_name event while the popup shows closes it and redraws the rows.
    private val brandObserver = Observer<String> {
        dismiss()
        rvlist.adapter?.notifyDataSetChanged()
    }

    override fun onShowing() {
        super.onShowing()
        LiveEventBus.get<String>(EventBusKeys.BRAND_NAME).observeForever(brandObserver)
    }

    override fun onDismiss() {
        super.onDismiss()
        LiveEventBus.get<String>(EventBusKeys.BRAND_NAME).removeObserver(brandObserver)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        rvlist = findViewById(R.id.rvlist)
        setUpData()
        findViewById<View>(R.id.bg).onClick {
            dismiss()
        }
    }

    private fun setUpData() {
        // Requires a non-empty list, since list[0] throws otherwise; brands must arrive sorted by
        // section, because a header is added each time the section changes between neighbours.
        var section = list[0].section

        // Mixed rows: strings are headers and Brand objects are items, e.g. sections A, A, B give
        // "全部品牌", A, a1, a2, B, b1.
        val rows: MutableList<Any> = arrayListOf()
        rows.add("全部品牌")
        rows.add(section)
        list.forEach {
            if (it.section == section) {
                rows.add(it)
            } else {
                section = it.section
                rows.add(it.section)
                rows.add(it)
            }
        }

        rvlist.run {
            layoutManager = LinearLayoutManager(this@BrandPopup.context)
            adapter = this@BrandPopup.context?.let { ShopBrandAdapter(it, rows) }
        }
    }
}
