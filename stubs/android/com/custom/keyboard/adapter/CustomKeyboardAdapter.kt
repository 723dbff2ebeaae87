// Stand-in for the province keyboard library (not served): the keys' adapter, reporting the
// index of the tapped key.
package com.custom.keyboard.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class CustomKeyboardAdapter(
    private val context: Context,
    private val keys: Array<String>,
    private val listener: OnKeyboardClickListener
) : BaseAdapter() {

    fun interface OnKeyboardClickListener {
        fun onKeyClick(position: Int)
    }

    override fun getCount() = keys.size

    override fun getItem(position: Int) = keys[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val key = (convertView as? TextView) ?: TextView(context).apply {
            textSize = 18f
            setPadding(0, 24, 0, 24)
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        key.text = keys[position]
        key.setOnClickListener { listener.onKeyClick(position) }
        return key
    }
}
