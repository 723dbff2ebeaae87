/*
 * Holds the server addresses that the network layer reads: BASE_URL and SA_SERVER_URL in the
 * companion, and the H5 page addresses in H5Url. The companion's init sets all three hosts to
 * their production values. RetrofitClient reads BASE_URL only when it builds its service.
 */
package cn.belnelix.cxt.network

class NetConst {

    companion object {
        private const val BASE_URL_TEST = "https://test.carshop.example/api/"
        private const val BASE_URL_PRODUCT = "https://m.carshop.example/api/"
        const val IMG_URL = "https://img2.autoimg.example"
        private const val SA_SERVER_URL_PRODUCT =
            "https://analytics.autodata.example/sa?project=www_carshop_product"
        private const val SA_SERVER_URL_TEST = "https://analytics.autodata.example/sa?project=www_carshop_dev"
        val TEST_MODE: Boolean = true
        var BASE_URL = BASE_URL_PRODUCT
        var SA_SERVER_URL = SA_SERVER_URL_PRODUCT

        init {
            BASE_URL = BASE_URL_PRODUCT
            SA_SERVER_URL = SA_SERVER_URL_PRODUCT
            H5Url.H5_HOST = H5Url.H5_HOST_PRODUCT
        }
    }

    object H5Url {
        const val H5_HOST_TEST = "https://test.carshop.example/carshop_h5"
        const val H5_HOST_PRODUCT = "https://m.carshop.example/carshop_h5"
        var H5_HOST = H5_HOST_PRODUCT
        /**
         * These page addresses are built from H5_HOST once, when H5Url is first loaded, so
         * changing H5_HOST afterwards leaves them unchanged.
         */
        val VEHICLE = "$H5_HOST/vehicle"
        val ORDER = "$H5_HOST/order"
        val GUARANTEE = "$H5_HOST/guarantee"
        val MAINTENANCE = "$H5_HOST/maintenance"
        val SHOPDETAIL = "$H5_HOST/shopDetail"
        val ABOUT = "$H5_HOST/about"
        val PRIVACYAGREEMENT = "$H5_HOST/privacyAgreement"
        val TREATY = "$H5_HOST/treaty"
        val VEHICLECARS = "$H5_HOST/vehicleCars?_carPage=list"
        fun getMaintainUrl(vehicleId: String, cityId: String): String {
            // For example, vehicleId 12 and cityId 3 give MAINTENANCE followed by
            // ?custVehicleId=12&fromHome=1&cityId=3, and the ids are inserted without URL
            // encoding.
            return MAINTENANCE + "?custVehicleId=$vehicleId&fromHome=1&cityId=$cityId"
        }
    }
}
