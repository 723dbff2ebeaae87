/*
 * Holds whether resend is locked and the label to display.
 */
package cn.belnelix.cxt.activity.data

data class SmsCodeState(var isCountingDown: Boolean, var time: String)
