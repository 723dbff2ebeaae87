package cn.belnelix.cxt.entity.bean

/**
 * One page of shops.
 */
data class ShopData(val list: MutableList<Shop>, val isFirstPage: Boolean, val hasNextPage: Boolean)
