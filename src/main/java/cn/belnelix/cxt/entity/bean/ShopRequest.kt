package cn.belnelix.cxt.entity.bean

/**
 * sortType 0 is recommended order, 1 distance order from lat/lon.
 */
data class ShopRequest(
    var brand: String,
    var cityId: Int,
    val defaultBrand: String,
    val lat: String?,
    val lon: String?,
    var pageNum: Int,
    val pageSize: Int,
    var sortType: Int
)
