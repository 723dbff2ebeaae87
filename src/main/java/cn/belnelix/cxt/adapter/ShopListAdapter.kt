/*
 * Lists nearby shops with an image, a name, an optional distance, an address and a row of small
 * brand icons. Tapping a row opens the shop detail page in WebActivity. refresh replaces the
 * backing list and loadMore appends to it, and each call redraws the whole list.
 */
package cn.belnelix.cxt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.Shop
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.webview.WebActivity
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.shop_item.view.*
import org.jetbrains.anko.startActivity

/**
 * 附近门店列表适配器
 */
class ShopListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context
    var data = arrayListOf<Shop>()

    /**
     * Null arguments keep the defaults; context must be set before any view is created or bound,
     * or reading the lateinit throws.
     */
    constructor(mContext: Context?, mDatas: ArrayList<Shop>?) : this() {
        if (mContext != null) {
            this.context = mContext
        }
        if (mDatas != null) {
            // The given list is kept as is, so refresh and loadMore change the caller's list too.
            this.data = mDatas
        }
    }

    fun refresh(mData: List<Shop>) {
        data.clear()
        data.addAll(mData)
        notifyDataSetChanged()
    }

    fun loadMore(more: List<Shop>) {
        data.addAll(more)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.shop_item, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val shop = data[position]
        holder.itemView.run {
            tv_shop_name.text = shop.shopName
            // A distance of 2 with address A gives 2kmA; a distance of zero or below shows the
            // address alone.
            if (shop.distance > 0) {
                tv_address.text = "${shop.distance}km${shop.shopAddress}"
            } else {
                tv_address.text = shop.shopAddress
            }

            Glide.with(this@ShopListAdapter.context).load(shop.shopImage)
                .into(iv_shop)

            // Recycled rows still hold the previous shop's icons, so those are cleared before this
            // shop's icons are added.
            lin_brand.removeAllViews()
            shop.brandImage.forEach {
                val iv = LayoutInflater.from(this@ShopListAdapter.context)
                    .inflate(R.layout.img_brand_icon, null) as ImageView
                // Added before sizing because inflating with a null parent leaves layoutParams
                // unset until the view is attached.
                lin_brand.addView(iv)
                (iv.layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                    QMUIDisplayHelper.dpToPx(5)
                iv.layoutParams.width = QMUIDisplayHelper.dpToPx(12)
                iv.layoutParams.height = QMUIDisplayHelper.dpToPx(12)
                Glide.with(this@ShopListAdapter.context).load(it)
                    .into(iv)
            }

            onClick {
                // The shop id goes to the detail page as a query parameter, and the page address
                // is passed as the url extra.
                val url = "${NetConst.H5Url.SHOPDETAIL}?shopId=${shop.shopId}"
                this@ShopListAdapter.context.startActivity<WebActivity>("url" to url)
            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
