/*
 * Coordinates sent in a location lookup; either one may be null.
 */
package cn.belnelix.cxt.entity.bean

data class LocationRequest(val lat: String?, val lon: String?)
