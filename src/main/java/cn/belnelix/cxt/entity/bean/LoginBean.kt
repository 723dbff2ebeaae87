/*
 * Pairs a mobile number with a code as one login request body.
 */
package cn.belnelix.cxt.entity.bean

data class LoginBean(val mobile: String, val code: String)
