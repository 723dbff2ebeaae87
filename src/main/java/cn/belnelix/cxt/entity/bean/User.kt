/*
 * Declares one user record as an immutable Room entity whose row is keyed by the integer userId.
 * Every other property is stored as its own column, and userPhone is the only text field that may
 * not be null.
 */
package cn.belnelix.cxt.entity.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With no tableName given, Room names the table after the class.
 */
@Entity
data class User(
        val accountNonExpired: Boolean,
        val accountNonLocked: Boolean,
        val credentialsNonExpired: Boolean,
        val email: String?,
        val enabled: Boolean,
        val imageUrl: String?,
        val nickName: String?,
        val openid: String?,
        val password: String?,
        val permissionList: String?,
        val roleId: String?,
        val roleName: String?,
        val shopId: String?,
        val tuhuUserId: String?,
        @PrimaryKey val userId: Int,
        val userPhone: String,
        val userStatus: Int,
        val userType: Int,
        val userTypeName: String?,
        val userUid: String?,
        val username: String?
) {
    /**
     * Replaces the data-class default so that text fields appear in single quotes. A null field
     * still prints as 'null', so it looks the same as the literal text null.
     */
    override fun toString(): String {
        return "User(accountNonExpired=$accountNonExpired, accountNonLocked=$accountNonLocked, " +
                "credentialsNonExpired=$credentialsNonExpired, email='$email', enabled=$enabled, " +
                "imageUrl='$imageUrl', nickName='$nickName', openid='$openid', password='$password', " +
                "permissionList='$permissionList', roleId='$roleId', roleName='$roleName', shopId='$shopId', " +
                "tuhuUserId='$tuhuUserId', userId=$userId, userPhone='$userPhone', userStatus=$userStatus, " +
                "userType=$userType, userTypeName='$userTypeName', userUid='$userUid', username='$username')"
    }
}
