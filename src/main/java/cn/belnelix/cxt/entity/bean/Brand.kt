package cn.belnelix.cxt.entity.bean

import com.google.gson.annotations.SerializedName

/**
 * Brand:   车辆品牌
 */

data class Brand(
        val AvgPrice: Int,
        @SerializedName("Brand") val brand: String,
        val LogoUrl: String,
        val PKID: Int,
        val Priority1: Int,
        val Priority2: Int,
        val Priority3: Int,
        val RofTireSizeSpecial: String,
        val RofTireSizeStandard: String,
        val TiresMatchSpecial: String,
        val TiresMatchStandard: String,
        val TiresSpecial: String,
        val TiresStandard: String,
        val logoUrlPrefix: String,
        var section: String,
        var brandName: String
)
