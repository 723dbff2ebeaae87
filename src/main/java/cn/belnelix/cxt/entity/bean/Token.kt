package cn.belnelix.cxt.entity.bean

/**
 * Access and refresh tokens from a login, plus whether the account is new.
 */
data class Token(val access_token: String, val refresh_token: String, val newUser: Boolean)
