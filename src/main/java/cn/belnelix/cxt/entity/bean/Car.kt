/*
 * Holds one of the user's vehicles as a data class. Four fields (custId, distance,
 * regionAbbreviation, vehicleLicenseNumber) are var and can change after construction, and
 * toString prints every field.
 */
package cn.belnelix.cxt.entity.bean

/**
 * Car:  我的车辆
 */

data class Car(
        val brand: String,
        val brandType: String,
        val businessType: Int,
        val carName: String,
        val cityName: String,
        var custId: Int,
        var distance: String,
        val id: Int,
        val isDefault: Int,
        val logoUrl: String,
        val nian: String,
        val paiLiang: String,
        var regionAbbreviation: String,
        val salesName: String,
        val tid: String,
        val vehicleId: String,
        var vehicleLicenseNumber: String
) {
    /**
     * Overrides the generated data-class toString so that String values appear in single quotes
     * and Int values bare, for example id=3, brand='x'.
     */
    override fun toString(): String {
        return "Car(brand='$brand', brandType='$brandType', businessType=$businessType, carName='$carName', cityName='$cityName', custId=$custId, distance='$distance', id=$id, isDefault=$isDefault, logoUrl='$logoUrl', nian='$nian', paiLiang='$paiLiang', regionAbbreviation='$regionAbbreviation', salesName='$salesName', tid='$tid', vehicleId='$vehicleId', vehicleLicenseNumber='$vehicleLicenseNumber')"
    }
}
