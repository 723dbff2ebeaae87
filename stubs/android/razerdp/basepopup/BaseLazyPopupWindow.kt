// Stand-in for BasePopup's lazy popup (the served BasePopup 3.1.x lacks it): a BasePopupWindow
// whose content view is made by onCreateContentView() when it is first shown.
package razerdp.basepopup

import android.content.Context
import android.view.View

abstract class BaseLazyPopupWindow(context: Context) : BasePopupWindow(context) {

    abstract fun onCreateContentView(): View

    override fun showPopupWindow(anchorView: View?) {
        if (contentView == null) setContentView(onCreateContentView())
        super.showPopupWindow(anchorView)
    }

    // A popup never shown has nothing to dismiss when its activity goes.
    override fun onDestroy() {
        if (contentView != null) super.onDestroy()
    }
}
