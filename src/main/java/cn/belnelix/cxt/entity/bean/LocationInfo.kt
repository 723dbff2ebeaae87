/*
 * Parcelable location result holding region names, a city id and coordinates kept as strings.
 */
package cn.belnelix.cxt.entity.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocationInfo(
    val City: String,
    val District: String,
    @SerializedName("Province") val province: String,
    val cityId: Int,
    val cityName: String,
    val lat: String,
    val lon: String,
    val status: Int
) :Parcelable
