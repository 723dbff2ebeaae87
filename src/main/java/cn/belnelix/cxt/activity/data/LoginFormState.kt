/*
 * Holds optional Int errors for mobile and capture; both default to null.
 */
package cn.belnelix.cxt.activity.data

data class LoginFormState(
    val mobileError: Int? = null,
    val captureError: Int? = null
)
