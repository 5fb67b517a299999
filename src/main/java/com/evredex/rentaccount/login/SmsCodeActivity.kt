/*
 * Shared base for screens that request an SMS code. requestCode asks the presenter for a captcha
 * config. afterGetConfig shows the captcha, whose result is sent with codeMobile() and the stored
 * device token. afterSendCode locks the send button for a countdown. Every presenter callback
 * hides the progress first. onDestroy stops the timer and cancels OkGo requests tagged with the
 * presenter.
 */
package com.evredex.rentaccount.login

import android.os.CountDownTimer
import android.widget.TextView
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.LoginBean
import com.geetest.sdk.CaptchaDialog
import com.lzy.okgo.OkGo
import com.tencent.mmkv.MMKV

/**
 * 获取短信验证码的页面：滑动验证 -> 发送验证码 -> 60 秒倒计时（登录与提现验证共用）
 */
abstract class SmsCodeActivity : BaseActivity(), LoginView {

    /**
     * Built with the activity as its view; onDestroy uses it as the OkGo cancel tag.
     */
    val mPresenter = LoginPresenterImpl(this)
    private var countDown: CountDownTimer? = null

    /** 接收验证码的手机号，不是手机号时发往已登录用户的手机 */
    abstract fun codeMobile(): String

    fun requestCode() {
        showProgress()
        mPresenter.getGeetestConfig(deviceToken())
    }

    override fun afterGetConfig(bean: LoginBean) {
        hideProgress()
        CaptchaDialog(this, bean.data.gt, bean.data.challenge, bean.data.success, bean.data.new_captcha) { result ->
            showProgress()
            mPresenter.sendLoginMobileCode(deviceToken(), codeMobile(), result)
        }.show()
    }

    override fun afterSendCode(bean: LoginBean) {
        hideProgress()
        showToast("验证码已发送")
        val sendCode = findViewById<TextView>(R.id.sendCode)
        sendCode.isEnabled = false
        countDown = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left. For example, 59500 ms shows 59.
                sendCode.text = "${millisUntilFinished / 1000}秒后重发"
            }

            override fun onFinish() {
                sendCode.isEnabled = true
                sendCode.text = "获取验证码"
            }
        }.start()
    }

    override fun onRequestFailed() {
        hideProgress()
        showToast("请求失败，请稍后重试")
    }

    override fun onDestroy() {
        super.onDestroy()
        countDown?.cancel()
        OkGo.getInstance().cancelTag(mPresenter)
    }

    /**
     * Reads the token that XGPush registration stored; gives an empty string when none is stored.
     */
    private fun deviceToken(): String = MMKV.defaultMMKV().decodeString("device_token", "")
}
