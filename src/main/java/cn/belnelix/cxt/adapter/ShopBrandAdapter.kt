/*
 * Builds the brand list from mixed items by registering the header, brand and section delegates,
 * each of which claims the items it draws.
 */
package cn.belnelix.cxt.adapter

import android.content.Context
import com.sylezo.rvadapter.adapter.DelegateItemAdapter

/**
 * 品牌列表适配器：表头、品牌、分组标题
 */
class ShopBrandAdapter(
    mContext: Context,
    mDatas: List<Any>
) : DelegateItemAdapter<Any>(mContext, mDatas) {

    init {
        addItemViewDelegate(HeaderDelegate())
        addItemViewDelegate(BrandDelegate())
        addItemViewDelegate(SectionDelegate())
    }
}
