/*
 * City with its province's id and name; @Parcelize generates the Parcelable code so it can pass
 * through intents and bundles.
 */
package cn.belnelix.cxt.entity.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class City(val cityId: Int,
                val cityName: String,
                val id: Int,
                val provinceId: Int,
                val provinceName: String,
                val status: Int) : Parcelable
