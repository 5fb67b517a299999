/*
 * Withdrawal confirmation screen built on SmsCodeActivity. It shows the stored phone and gets a
 * code through the shared captcha flow. On confirm, it posts the code with a timestamp, the stored
 * token and an MD5 signature. A reply with code "0" opens the result screen and closes this one.
 * Any other code, or a failed request, shows a message and reports the request map and response to
 * AppEyes. onDestroy cancels requests tagged with this activity.
 */
package com.evredex.rentaccount.mine.wallet.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evredex.rentaccount.R
import com.evredex.rentaccount.bean.BaseBean
import com.evredex.rentaccount.login.SmsCodeActivity
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import java.util.TreeMap

/**
 * 提现验证：短信验证码发往已登录手机，确认后提交提现
 */
class TixianVerifyActivity : SmsCodeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tixian_verify)
        findViewById<TextView>(R.id.top_title).text = "提现验证"
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.phone).text = MMKV.defaultMMKV().decodeString("user_phone", "")
        findViewById<TextView>(R.id.sendCode).setOnClickListener { requestCode() }
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val code = findViewById<EditText>(R.id.code).text.toString().trim()
            if (code.isEmpty()) {
                showToast("请输入验证码")
            } else {
                withdraw(code)
            }
        }
    }

    /**
     * Returns empty, which the base class's rule turns into the signed-in user's phone.
     */
    override fun codeMobile() = ""

    private fun withdraw(code: String) {
        showProgress()
        // Unix time in whole seconds. For example, 1700000000123 ms gives "1700000000".
        val stamp = (System.currentTimeMillis() / 1000).toString()
        // Holds the same fields that are posted, except sign. MD5Utils.sign joins them in key
        // order: code, timestamp, token.
        val map = TreeMap<String, String>().apply {
            put("timestamp", stamp)
            put("token", MMKV.defaultMMKV().decodeString("user_token"))
            put("code", code)
        }
        val sign = MD5Utils.sign(map)
        OkGo.post<BaseBean>("https://app.rentapp.example/v1/member_account/withdraw")
                .tag(this)
                .params("timestamp", stamp)
                .params("sign", sign)
                .params("token", MMKV.defaultMMKV().decodeString("user_token"))
                .params("code", code)
                .execute(object : JsonCallback<BaseBean>(BaseBean::class.java) {
                    override fun onSuccess(response: Response<BaseBean>) {
                        hideProgress()
                        val body = response.body()
                        // Only "0" counts as success. An HTTP success with any other code still
                        // shows the server message.
                        if (body.code == "0") {
                            TixianResultActivity.open(this@TixianVerifyActivity)
                            finish()
                        } else {
                            showToast(body.msg)
                            AppEyes.apiError("https://app.rentapp.example/v1/member_account/withdraw", map, response)
                        }
                    }

                    override fun onError(response: Response<BaseBean>) {
                        hideProgress()
                        showToast("提现失败，请稍后重试")
                        AppEyes.apiError("https://app.rentapp.example/v1/member_account/withdraw", map, response)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels this screen's withdraw request; the base class separately cancels the
        // presenter's requests.
        OkGo.getInstance().cancelTag(this)
    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, TixianVerifyActivity::class.java))
        }
    }
}
