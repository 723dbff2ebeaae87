// Stand-in for the province keyboard library (not served): shows the province keys, in the
// order of the app's R.array.province_abbreviation, and reports the tapped key's index.
package com.custom.keyboard.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridView
import cn.belnelix.cxt.R
import com.custom.keyboard.adapter.CustomKeyboardAdapter

object ReferredProvincesKeyboard {

    fun build(context: Context?, listener: CustomKeyboardAdapter.OnKeyboardClickListener) {
        if (context == null) return
        val dialog = Dialog(context)
        val keys = context.resources.getStringArray(R.array.province_abbreviation)
        dialog.setContentView(GridView(context).apply {
            numColumns = 8
            adapter = CustomKeyboardAdapter(context, keys) {
                dialog.dismiss()
                listener.onKeyClick(it)
            }
        })
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }
}
