/*
 * Validates a mobile-and-code login form, and drives SMS code sending, login and a resend
 * countdown through LiveData. Setting mobile or loginBean makes the matching switchMap call
 * LoginRepository and expose its result. The form checks write error state into loginFormState.
 * getCaptcha also starts a countdown coroutine that publishes SmsCodeState ticks to smsCodeState
 * and then clears them.
 */
package cn.belnelix.cxt.activity.data

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.BaseResult
import cn.belnelix.cxt.entity.bean.LoginBean
import cn.belnelix.cxt.entity.bean.Token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm
    private val mobile = MutableLiveData<String>()
    private val loginBean = MutableLiveData<LoginBean>()

    private val _smsCodeState = MutableLiveData<SmsCodeState>()
    val smsCodeState: LiveData<SmsCodeState> = _smsCodeState

    /**
     * Each new mobile value calls sendSms, and switchMap drops the LiveData of the previous
     * request; no request runs while nothing observes this.
     */
    val smsCodeLiveData: LiveData<BaseResult<Any>> = Transformations.switchMap(mobile) {
        loginRepository.sendSms(it)
    }

    val loginLiveData: LiveData<BaseResult<Token>> = Transformations.switchMap(loginBean) {
        loginRepository.login(it.mobile, it.code)
    }

    /**
     * 获取短信验证码
     */
    fun getCaptcha(phone: String) {
        // The countdown starts before the request is triggered and does not depend on the
        // request's result.
        startCountDowm()
        mobile.value = phone
    }

    /**
     * 登录
     */
    fun login(mobile: String, code: String) {
        loginBean.value = LoginBean(mobile, code)
    }

    fun loginDataChanged(mobile: String, captcha: String): Boolean {

        // Mobile is checked first, so at most one error shows at a time; valid input clears both
        // errors.
        if (!isMobileValid(mobile)) {
            _loginForm.value = LoginFormState(mobileError = R.string.invalid_mobile)
        } else if (!isCaptchaValid(captcha)) {
            _loginForm.value = LoginFormState(captureError = R.string.invalid_captcha)
        } else {
            _loginForm.value = LoginFormState()
            return true
        }
        return false
    }

    fun checkMobile(mobile: String): Boolean {

        if (!isMobileValid(mobile)) {
            _loginForm.value = LoginFormState(mobileError = R.string.invalid_mobile)
        } else {
            _loginForm.value = LoginFormState()
            return true
        }
        return false
    }

    private fun isMobileValid(mobile: String): Boolean {
        // Besides matching Patterns.PHONE, the value must be exactly 11 characters, so a 10-digit
        // number fails.
        return mobile.length == 11 && Patterns.PHONE.matcher(mobile).matches()
    }

    private fun isCaptchaValid(captcha: String): Boolean {
        return captcha.length > 0
    }

    /**
     *短信验证码倒计时
     */
    fun startCountDowm() {
        viewModelScope.launch {
            flow {
                // This gives 61 ticks, from 60 down to 0, each after a one-second delay, so the
                // state clears about 61 seconds after the start.
                for (i in 60 downTo 0) {
                    delay(1000)
                    emit("${i}s后重发")
                }
            }.flowOn(Dispatchers.Default)
                .onStart {
                    // Runs before the first tick, so the sending label stays visible for the first
                    // second.
                    _smsCodeState.value = SmsCodeState(true, "发送中...")
                }
                .onCompletion {
                    // Also runs if viewModelScope is cancelled, which resets isCountingDown to
                    // false.
                    _smsCodeState.value = SmsCodeState(false, "")
                }
                .collect {
                    _smsCodeState.value = SmsCodeState(true, it)
                }
        }
    }
}
