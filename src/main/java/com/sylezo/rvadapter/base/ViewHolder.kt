/*
 * Plain holder of one inflated item view for the delegate adapter.
 */
package com.sylezo.rvadapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
