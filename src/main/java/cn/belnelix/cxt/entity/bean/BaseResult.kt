package cn.belnelix.cxt.entity.bean

/**
 * Every answer of the backend. data may be null on a failed result, so read it only after success.
 */
class BaseResult<out T>(val code: Int, val message: String, val success: Boolean, data: T?) {
    @Suppress("UNCHECKED_CAST")
    val data: T = data as T

    override fun toString(): String {
        return "BaseResult(code=$code, message='$message', success=$success, data=$data)"
    }
}
