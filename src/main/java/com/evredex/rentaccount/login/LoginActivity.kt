/*
 * Phone login screen built on SmsCodeActivity. The send-code button checks the number format
 * before starting the captcha and SMS flow. The login button sends the phone and code to the
 * presenter. On success, afterLogin stores the token and phone in MMKV, opens the personal center
 * and closes this screen. The enableBackKey extra decides whether back behaves normally or closes
 * this screen and opens the personal center with an exit flag.
 */
package com.evredex.rentaccount.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evredex.rentaccount.R
import com.evredex.rentaccount.bean.LoginBean
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.utils.RegexUtils
import com.tencent.mmkv.MMKV

class LoginActivity : SmsCodeActivity() {

    private var enableBack = true
    private var loginPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A missing extra means back works normally. The same flag is passed on to the H5 login
        // screen.
        enableBack = intent.getBooleanExtra("enableBackKey", true)
        findViewById<TextView>(R.id.sendCode).setOnClickListener {
            if (RegexUtils.isMobileExact(codeMobile())) {
                requestCode()
            } else {
                showToast("请输入正确的手机号")
            }
        }
        findViewById<Button>(R.id.login).setOnClickListener {
            // Kept in a field because afterLogin stores this phone, not whatever the field holds
            // when the reply arrives.
            loginPhone = codeMobile()
            val code = findViewById<EditText>(R.id.code).text.toString().trim()
            // Only emptiness is tested here; the number format is tested only before sending a
            // code.
            if (loginPhone.isEmpty() || code.isEmpty()) {
                showToast("请输入手机号和验证码")
            } else {
                showProgress()
                mPresenter.login(loginPhone, code)
            }
        }
        findViewById<TextView>(R.id.loginByH5).setOnClickListener {
            startActivity(Intent(this, LoginByH5Activity::class.java).putExtra("enableBackKey", enableBack))
        }
    }

    override fun codeMobile() = findViewById<EditText>(R.id.phone).text.toString().trim()

    override fun afterLogin(bean: LoginBean) {
        hideProgress()
        MMKV.defaultMMKV().encode("user_token", bean.data.token)
        MMKV.defaultMMKV().encode("user_phone", loginPhone)
        startActivity(Intent(this, PersonalCenterActivity::class.java))
        finish()
    }

    override fun onBackPressed() {
        if (enableBack) {
            super.onBackPressed()
        } else {
            finish()
            val intent = Intent(this, PersonalCenterActivity::class.java)
            intent.putExtra("exit", true)
            startActivity(intent)
        }
    }
}
