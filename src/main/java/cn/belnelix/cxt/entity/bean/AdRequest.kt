/*
 * Carries the id of an ad placement for an ad query.
 */
package cn.belnelix.cxt.entity.bean

data class AdRequest(val adPlaceId: String)
