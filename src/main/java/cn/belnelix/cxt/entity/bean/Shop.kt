/*
 * Shop entry with name, address, image strings, distance and integer status codes.
 */
package cn.belnelix.cxt.entity.bean

data class Shop(
    val brandImage: MutableList<String>,
    val brandStatus: Int,
    val distance: Double,
    val originalStatus: Int,
    val shopAddress: String,
    val shopId: String,
    val shopImage: String,
    val shopName: String
)
