/*
 * Shows a list of cities, marks the one whose cityId matches the given location with a check, and
 * posts the tapped City on the CHANGE_CITY event bus. An optional footer row can follow the
 * cities. Item count, view type and holder creation all read hasFooter, so it must change only
 * through setFooterView, which also notifies the list.
 */
package cn.belnelix.cxt.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.utils.EventBusKeys
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.city_item.view.*

class CityListAdapter(
    mContext: Context,
    mDatas: List<City>,
    location: City?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context = mContext
    var data = mDatas
    // Compared only by cityId; when null, no row shows a check.
    private var loc = location

    private var hasFooter = false

    companion object {
        const val TYPE_FOOTER = 1
        const val TYPE_NORMAL = 2
    }

    // While the footer is on, the last position, one past the cities, is reported as the footer
    // type.
    override fun getItemViewType(position: Int): Int {
        return if (hasFooter && position == itemCount - 1) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (hasFooter && viewType == TYPE_FOOTER) {
            FooterViewHolder(inflater.inflate(R.layout.list_city_footer, parent, false))
        } else {
            ViewHolder(inflater.inflate(R.layout.city_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // With 3 cities the count is 4 while the footer is on, and the extra position 3 is the
        // footer.
        return if (hasFooter) data.size + 1 else data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branching on holder type keeps the footer position, which equals data.size, from
        // indexing data.
        if (holder is ViewHolder) {
            val city = data[position]
            holder.itemView.run {
                tv_name.text = city.cityName
                if (loc != null && loc?.cityId == city.cityId) {
                    iv_check.visibility = View.VISIBLE
                } else {
                    iv_check.visibility = View.GONE
                }
                onClick {
                    LiveEventBus.get(EventBusKeys.CHANGE_CITY, City::class.java).post(city)
                }
            }
        } else if (holder is FooterViewHolder) {

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setFooterView(has: Boolean) {
        /**
         * Skipping an unchanged value keeps the notifications in step with getItemCount.
         */
        if (hasFooter == has) return
        /**
         * Set before notifying so itemCount already reflects the new state: with 3 cities, turning
         * the footer on inserts at 3 and turning it off removes at 3.
         */
        hasFooter = has
        /**
         * The footer occupies the last position, so that position is the one notified.
         */
        if (has) notifyItemInserted(itemCount - 1) else notifyItemRemoved(itemCount)

    }

}
