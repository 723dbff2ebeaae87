package cn.belnelix.cxt.entity.bean

/**
 * Ad:   广告
 */
data class Ad(val img: String, val link: String)
