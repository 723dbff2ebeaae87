/*
 * Describes one row kind: its layout, the items it accepts, and how to fill them.
 */
package com.sylezo.rvadapter.base

import android.content.Context

interface DelegateType<T> {
    fun getItemViewLayoutId(): Int
    fun isItemViewType(item: T, position: Int): Boolean
    fun convert(context: Context, holder: ViewHolder, item: T, position: Int)
}
