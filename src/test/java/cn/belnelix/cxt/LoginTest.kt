/*
 * Drives the login screen as a user would, reaching it through openLogin, so each run starts
 * logged out with a car chosen and the form filled. Backend records each sent code by mobile
 * number, and the tests read that code back to log in. host.until polls until network replies
 * land. Results are checked through views, toasts, UserUtils, the Room User table and log output.
 */
package cn.belnelix.cxt

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.belnelix.cxt.db.AppDatabase
import cn.belnelix.cxt.host.Backend
import cn.belnelix.cxt.network.NetConst
import cn.belnelix.cxt.network.RetrofitClient
import cn.belnelix.cxt.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class LoginTest : AppTest() {

    @Test
    fun smsCodeThenWrongCodeThenRightCodeShowUserAndCarOnMainScreen() {
        val logged = mutableListOf<String>()
        // Collects every message logged through java.util.logging's root logger during the flow,
        // so the end can check that the mobile number never appears in a log.
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("").addHandler(log)
        val login = openLogin()
        val mobile = "13800000001"
        login.findViewById<EditText>(R.id.mobile).setText(mobile)
        // Clearing any recorded code first makes the later wait prove that this tap sent one.
        Backend.sms.remove(mobile)
        tap(login.findViewById<View>(R.id.get_captcha))
        val countdown = login.findViewById<TextView>(R.id.tv_countdown)
        // Right after the tap the send button is hidden, the countdown shows the sending text, and
        // focus has moved to the code field.
        assertEquals(View.GONE, login.findViewById<View>(R.id.get_captcha).visibility)
        assertEquals("发送中...", countdown.text)
        assertTrue(login.findViewById<View>(R.id.captcha).isFocused)
        // Waiting on both the countdown text and the recorded code confirms the reply reached both
        // the screen and Backend.
        host.until { countdown.text == "60s后重发" && Backend.sms[mobile] != null }
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast())

        val button = login.findViewById<View>(R.id.login)
        // Picks a code sure to differ from the sent one: 000000, or 111111 when 000000 is the real
        // code.
        login.findViewById<EditText>(R.id.captcha).setText(if (Backend.sms[mobile] == "000000") "111111" else "000000")
        tap(button)
        // Waits until the button is enabled again and the error toast shows, then checks that the
        // screen stayed on top.
        host.until { button.isEnabled && ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(host.top === login)

        login.findViewById<EditText>(R.id.captcha).setText(Backend.sms[mobile])
        tap(button)
        // Success returns to the main screen and sets UserUtils.user, the stored phone and a
        // non-empty access token.
        host.until { host.top is MainActivity && UserUtils.user != null }
        assertEquals(mobile, UserUtils.USERPHONE)
        assertTrue(UserUtils.ACCESS_TOKEN.isNotEmpty())
        val main = host.top
        // The form is filled from the default car once the car list arrives, so this waits on the
        // plate before checking the other fields.
        host.until { main.findViewById<EditText>(R.id.et_number).text.toString() == "A12345" }
        assertEquals("大众 朗逸 2019款 1.5L", main.findViewById<EditText>(R.id.et_brand).text.toString())
        assertEquals("32000", main.findViewById<EditText>(R.id.et_range).text.toString())
        assertEquals("沪", main.findViewById<TextView>(R.id.tv_province).text)
        assertEquals("张三", main.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("大众 朗逸 2019款 1.5L", main.findViewById<TextView>(R.id.tv_car).text)
        // The handler is removed before the assertion, so a failure does not leave it on the root
        // logger.
        Logger.getLogger("").removeHandler(log)
        assertTrue(logged.none { mobile in it })

        // Calls the code endpoint straight through Retrofit, outside the UI, and waits for Backend
        // to record a code for a second number.
        assertTrue(RetrofitClient.serviceApi.getCapture2("13800000005").execute().body()!!.success)
        host.until { Backend.sms["13800000005"] != null }
    }

    @Test
    fun invalidMobileAndEmptyCodeSetFieldErrorsAndSendNothingThenAgreementAndClose() {
        val login = openLogin()
        val mobile = login.findViewById<EditText>(R.id.mobile)
        val captcha = login.findViewById<EditText>(R.id.captcha)
        // A seven-digit number fails local validation: the field gets an error and the send button
        // stays visible.
        mobile.setText("1380000")
        tap(login.findViewById<View>(R.id.get_captcha))
        assertEquals(login.getString(R.string.invalid_mobile), mobile.error)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.get_captcha).visibility)
        // A login tap with the invalid number leaves the button enabled.
        tap(login.findViewById<View>(R.id.login))
        assertTrue(login.findViewById<View>(R.id.login).isEnabled)

        // The earlier error is cleared by hand, so assertNull below shows the valid number set no
        // error.
        mobile.error = null
        mobile.setText("13800000009")
        tap(login.findViewById<View>(R.id.login))
        assertNull(mobile.error)
        assertEquals(login.getString(R.string.invalid_captcha), captcha.error)
        // 300 ms of virtual time lets any delayed work run before the checks that the button is
        // enabled and Backend recorded no code for either number.
        host.run(300)
        assertTrue(login.findViewById<View>(R.id.login).isEnabled)
        assertTrue(Backend.sms.keys.none { it == "1380000" || it == "13800000009" })
        assertFalse(UserUtils.hasLogin())

        val agreement = login.findViewById<TextView>(R.id.span_text)
        val text = agreement.text as Spanned
        // Invokes the first clickable span of the agreement text directly, which opens the
        // agreement page checked next.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(agreement)
        closeWebPage(NetConst.H5Url.TREATY)
        // Closing the login screen returns to the main screen without logging in.
        tap(login.findViewById<View>(R.id.iv_close))
        host.until { host.top is MainActivity }
    }

    @Test
    fun logoutClearsLoginAndStoredUserAndResetsMaintenanceForm() {
        val main = login()
        host.until { main.findViewById<EditText>(R.id.et_number).text.toString() == "A12345" }
        // Reads the Room file through its open helper to count User rows without the DAO.
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
        fun users() = db.query("SELECT COUNT(*) FROM User").use { it.moveToFirst(); it.getInt(0) }
        // The user row is written after login completes, so this waits for it.
        host.until { users() == 1 }
        // A province other than the initial one makes the reset after logout visible.
        main.findViewById<TextView>(R.id.tv_province).text = "京"

        // Logout clears the token, phone and user by the time the tap returns, while the row
        // deletion is waited for.
        tap(main.findViewById<View>(R.id.btn_logout))
        assertEquals("", UserUtils.ACCESS_TOKEN)
        assertEquals("", UserUtils.USERPHONE)
        assertNull(UserUtils.user)
        host.until { users() == 0 }
        assertEquals("", main.findViewById<EditText>(R.id.et_number).text.toString())
        assertEquals("", main.findViewById<EditText>(R.id.et_brand).text.toString())
        assertEquals("", main.findViewById<EditText>(R.id.et_range).text.toString())
        assertEquals("沪", main.findViewById<TextView>(R.id.tv_province).text)
    }
}
