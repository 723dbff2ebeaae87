/*
 * Lets the user pick between recommended and distance sort in a popup and broadcasts the choice on
 * the SORT_TYPE bus key. A tap posts the value. Because the popup observes that key while showing,
 * the same event comes back to dismiss the popup and move the check mark.
 */
package cn.belnelix.cxt.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import cn.belnelix.cxt.R
import cn.belnelix.cxt.utils.EventBusKeys

import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick

import razerdp.basepopup.BaseLazyPopupWindow

class FilterPopup(context: Context, mType: Int) : BaseLazyPopupWindow(context) {
    /**
     * 1 means distance sort; any other value shows the recommended check.
     */
    private var type: Int = mType

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_filter)

    // Check marks are redrawn only from this event, including the one this popup posts itself.
    // It is observed only while the popup shows.
    private val sortObserver = Observer<Int> {
        dismiss()
        type = it
        initSelection(contentView)
    }

    override fun onShowing() {
        super.onShowing()
        LiveEventBus.get<Int>(EventBusKeys.SORT_TYPE).observeForever(sortObserver)
    }

    override fun onDismiss() {
        super.onDismiss()
        LiveEventBus.get<Int>(EventBusKeys.SORT_TYPE).removeObserver(sortObserver)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        contentView.findViewById<LinearLayout>(R.id.lin_recommend).onClick {
            selectFilter(0)
        }
        contentView.findViewById<LinearLayout>(R.id.lin_distance).onClick {
            selectFilter(1)
        }
    }

    private fun initSelection(contentView: View) {
        if (type == 1) {
            contentView.findViewById<ImageView>(R.id.iv_distance_check).visibility = View.VISIBLE
            contentView.findViewById<ImageView>(R.id.iv_recommend_check).visibility = View.GONE
        } else {
            contentView.findViewById<ImageView>(R.id.iv_distance_check).visibility = View.GONE
            contentView.findViewById<ImageView>(R.id.iv_recommend_check).visibility = View.VISIBLE
        }
    }

    private fun selectFilter(i: Int) {
        // Tapping the distance row posts 1; sortObserver then dismisses, sets type to 1, shows
        // iv_distance_check and hides iv_recommend_check.
        LiveEventBus.get<Int>(EventBusKeys.SORT_TYPE).post(i)
        // The observer assigns the same value when the post is delivered, so both writes agree.
        type = i
    }
}
