/*
 * Draws a section title: any String item is written to tv_section, with no click handling. It
 * accepts every String, so it also matches the String that HeaderDelegate takes at position 0.
 */
package cn.belnelix.cxt.adapter

import android.content.Context
import android.widget.TextView
import cn.belnelix.cxt.R
import com.sylezo.rvadapter.base.DelegateType
import com.sylezo.rvadapter.base.ViewHolder

/**
 * 品牌列表ItemView切换器
 */
class SectionDelegate : DelegateType<Any> {
    override fun isItemViewType(item: Any, position: Int): Boolean {
        return item is String
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item
    }

    override fun convert(context: Context, holder: ViewHolder, item: Any, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_section).text = item as String
    }
}
