/*
 * RecyclerView adapter whose view type is the index of the delegate that takes an item.
 * onCreateViewHolder inflates that delegate's layout and onBindViewHolder binds with the same
 * delegate. The data list is read directly, so its size and contents decide the item count.
 */
package com.sylezo.rvadapter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sylezo.rvadapter.base.DelegateType
import com.sylezo.rvadapter.base.ViewHolder

/**
 * Each item is shown by the first delegate, in the order added, that takes it.
 */
open class DelegateItemAdapter<T>(private val context: Context, private val datas: List<T>) :
    RecyclerView.Adapter<ViewHolder>() {

    private val delegates = mutableListOf<DelegateType<T>>()

    fun addItemViewDelegate(delegate: DelegateType<T>) {
        delegates.add(delegate)
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with delegates [A, B], where A refuses an item and B takes it, the type is 1
        // and B inflates and binds it. If no delegate takes the item, this throws.
        val index = delegates.indexOfFirst { it.isItemViewType(datas[position], position) }
        if (index < 0) throw IllegalArgumentException("No delegate for position $position")
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = delegates[viewType].getItemViewLayoutId()
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // holder.itemViewType is the index chosen when this holder was created, so binding uses
        // the delegate that supplied its layout.
        delegates[holder.itemViewType].convert(context, holder, datas[position], position)
    }

    override fun getItemCount(): Int = datas.size
}
