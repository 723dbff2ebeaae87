/*
 * Runs a phone-number and SMS-code login screen whose views are driven by LiveData from a
 * LoginViewModel. The smsCodeState observer swaps the get-code button for a countdown. The
 * form-state observer puts errors on the input fields. The login-result observer stores the phone
 * and tokens, reports analytics, broadcasts a login event and then closes the screen. Click
 * handlers validate through the view model first, and only a passing check requests a code or
 * starts login.
 */
package cn.belnelix.cxt.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.belnelix.cxt.BaseActivity
import cn.belnelix.cxt.R
import cn.belnelix.cxt.activity.data.LoginFormState
import cn.belnelix.cxt.activity.data.LoginViewModel
import cn.belnelix.cxt.activity.data.LoginViewModelFactory
import cn.belnelix.cxt.activity.data.SmsCodeState
import cn.belnelix.cxt.delegate.Preference
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.Token
import cn.belnelix.cxt.utils.Constants
import cn.belnelix.cxt.utils.EventBusKeys
import cn.belnelix.cxt.utils.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lihang.smartloadview.SmartLoadingView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

class LoginActivity : BaseActivity(), LifecycleOwner {

    private lateinit var loginViewModel: LoginViewModel

    /**
     * These properties are backed by the Preference delegate, keyed by Constants.SPKEY entries
     * with an empty-string default, so assigning them in the login observer is what keeps the
     * session.
     */
    var userPhone: String by Preference(Constants.SPKEY.USERPHONE, "")
    var accessToken: String by Preference(Constants.SPKEY.ACCESS_TOKEN, "")
    var refreshToken: String by Preference(Constants.SPKEY.REFRESH_TOKEN, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val mobile = findViewById<EditText>(R.id.mobile)
        val captcha = findViewById<EditText>(R.id.captcha)
        val login = findViewById<SmartLoadingView>(R.id.login)
        val getCaptcha = findViewById<Button>(R.id.get_captcha)
        val tvCountdown = findViewById<TextView>(R.id.tv_countdown)
        // The activity is the ViewModelProvider owner, so the same view model and its LiveData
        // outlive configuration changes and the observers below attach to it again.
        loginViewModel = ViewModelProvider(
            this,
            LoginViewModelFactory()
        )
            .get(LoginViewModel::class.java)
        loginViewModel.smsCodeState.observe(this, object : Observer<SmsCodeState?> {
            override fun onChanged(smsCodeState: SmsCodeState?) {
                // While counting down, the button is hidden and the state's time string is shown
                // instead; otherwise the button comes back and the countdown hides.
                if (smsCodeState!!.isCountingDown) {
                    getCaptcha.visibility = View.GONE
                    tvCountdown.visibility = View.VISIBLE
                    tvCountdown.text = smsCodeState.time
                } else {
                    getCaptcha.visibility = View.VISIBLE
                    tvCountdown.visibility = View.GONE
                }
            }
        })
        loginViewModel.loginFormState.observe(this, object : Observer<LoginFormState?> {
            override fun onChanged(loginFormState: LoginFormState?) {
                if (loginFormState == null) return
                // Each error is a string resource id and only non-null ids are applied, so this
                // observer never clears an error shown earlier.
                if (loginFormState.mobileError != null) {
                    mobile.error = getString(loginFormState.mobileError)
                }
                if (loginFormState.captureError != null) {
                    captcha.error = getString(loginFormState.captureError)
                }
            }
        })
        loginViewModel.loginLiveData.observe(this, object : Observer<BaseResult<Token>?> {
            override fun onChanged(result: BaseResult<Token>?) {
                if (result!!.success) {
                    SensorsDataAPI.sharedInstance().track("onLoginSuccess")
                    // A new user gets a registration event on top of the success event.
                    if (result.data.newUser){
                        SensorsDataAPI.sharedInstance().track("onRegister")
                    }
                    // The phone is read from the field when the response arrives, not kept from
                    // the value sent.
                    userPhone = mobile.text.toString()
                    accessToken = result.data.access_token
                    refreshToken = result.data.refresh_token
                    // The analytics login id is the phone number just stored.
                    SensorsDataAPI.sharedInstance().login(userPhone)
                    // Posting true on LOGIN_SUCCESS lets other screens observing that key react
                    // before this one finishes.
                    LiveEventBus.get<Boolean>(EventBusKeys.LOGIN_SUCCESS).post(true)
                    // Close the screen once the success animation has filled it
                    login.onSuccess(object : SmartLoadingView.AnimationFullScreenListener {
                        override fun animationFullScreenFinish() {
                            finish()
                        }
                    })
                } else {
                    // On failure the button's loading animation is reset so the user can try
                    // again, and the server message is shown.
                    login.reset()
                    Toast.makeText(this@LoginActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
        login.onClick {
            SensorsDataAPI.sharedInstance().track("onLoginOtherPhoneClick")
            // The view model's check also updates loginFormState, so field errors appear; the
            // loading animation starts only when the form is valid.
            if (checkForm()) {
                login.start()
                loginViewModel.login(mobile.text.toString(), captcha.text.toString())
            }
        }
        getCaptcha.onClick {
            if (checkMobile()) {
                // Focus moves to the code field so the user can type the code once it arrives.
                loginViewModel.getCaptcha(mobile.text.toString())
                captcha.requestFocus()
            }
        }
        loginViewModel.smsCodeLiveData.observe(this, object : Observer<BaseResult<Any?>?> {
            override fun onChanged(t: BaseResult<Any?>?) {
                // Only a successful send shows a toast; a failed send shows nothing here.
                if (t!!.success) {
                    Toast.makeText(this@LoginActivity, "发送成功", Toast.LENGTH_SHORT).show()
                }
            }
        })
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.onClick {
            finish()
        }
        // The movement method makes spans in this text clickable; its text is then replaced with
        // Utils.generateSp output built from its current text.
        findViewById<QMUISpanTouchFixTextView>(R.id.span_text)
            .setMovementMethodDefault()
        findViewById<QMUISpanTouchFixTextView>(R.id.span_text).text =
            Utils.generateSp(
                findViewById(R.id.span_text),
                findViewById<QMUISpanTouchFixTextView>(R.id.span_text).text.toString(), this
            )
    }

    /**
     * Views are looked up by id again because the onCreate locals are out of scope here; the
     * result is the view model's validity flag.
     */
    private fun checkForm(): Boolean {
        return loginViewModel.loginDataChanged(findViewById<EditText>(R.id.mobile).text.toString(),
            findViewById<EditText>(R.id.captcha).text.toString())
    }

    private fun checkMobile(): Boolean {
        return loginViewModel.checkMobile(findViewById<EditText>(R.id.mobile).text.toString())
    }
}
