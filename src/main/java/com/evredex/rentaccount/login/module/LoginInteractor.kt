/*
 * Makes the signed POST requests for the login flow: fetching the slide-captcha (Geetest) config,
 * sending an SMS code, and logging in with mobile and code. Each method puts its fields and a
 * seconds timestamp into a TreeMap and hands it to MD5Utils.sign. It then posts the same fields
 * plus "sign" through OkGo, tagged with the listener. The shared listener gets onSuccess only when
 * the body's code is "0". Any other code, or a transport or parse error, calls onFailed and
 * reports the URL, signed map and response to AppEyes.apiError.
 */
package com.evredex.rentaccount.login.module

import android.util.Log

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.LoginBean
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.RegexUtils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

import org.json.JSONException
import org.json.JSONObject

class LoginInteractor(private val listener: OnRequestFinishListener<LoginBean>) {

    /**
     * 滑动验证码配置
     */
    fun getGeetestConfig(devicetoken: String) {
        // Unix time in whole seconds: 1700000000999 ms becomes "1700000000". The same string goes
        // into both the signed map and the posted params, so both must use this one value.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // TreeMap keeps keys in sorted order, so the sign input does not depend on insertion
        // order. Its keys and values must match the posted params exactly, including the empty
        // token.
        val treeMap = TreeMap<String, String>()
        treeMap["devicetoken"] = devicetoken
        treeMap["timestamp"] = timestamp
        treeMap["token"] = ""

        val sign = MD5Utils.sign(treeMap)

        val url = "https://app.rental.example/v1/visitor/user/get_geetest_config"

        // Tagging with the listener groups every request from this interactor under one OkGo tag,
        // which a caller can use to cancel them together.
        OkGo.post<LoginBean>(url).tag(this.listener)
                .params("devicetoken", devicetoken)
                .params("timestamp", timestamp)
                .params("sign", sign)
                .params("token", "")
                .execute(object : JsonCallback<LoginBean>(LoginBean::class.java) {
                    override fun onSuccess(response: Response<LoginBean>) {
                        val result = response.body()
                        Log.e("===", response.toString())
                        // Any code other than "0", including a missing one, is treated as failure
                        // even though the HTTP call succeeded.
                        if (result.code != "0") {
                            listener.onFailed()
                            AppEyes.apiError(url, treeMap, response)
                        } else {
                            listener.onSuccess(result)
                        }
                    }

                    // Reached on network failure or when JsonCallback cannot produce a LoginBean.
                    // Here apiError runs before onFailed, the reverse of the success-path failure
                    // branch.
                    override fun onError(response: Response<LoginBean>) {
                        Log.e("------------", response.exception.toString())
                        AppEyes.apiError(url, treeMap, response)
                        listener.onFailed()
                    }
                })
    }

    /**
     * 发送登录验证码
     */
    @Throws(JSONException::class)
    fun sendLoginMobileCode(devicetoken: String, mobile: String, result: String) {

        // `result` must be JSON holding geetest_challenge, geetest_validate and geetest_seccode.
        // Otherwise JSONObject or getString throws JSONException to the caller before any request
        // is sent.
        val resultObj = JSONObject(result)
        val challenge = resultObj.getString("geetest_challenge")
        val validate = resultObj.getString("geetest_validate")
        val seccode = resultObj.getString("geetest_seccode")

        var url = "https://app.rental.example/v1/visitor/user/send_login_mobile_code"
        val kv = MMKV.defaultMMKV()
        // The saved user token, or an empty string if none is stored. It is signed and sent on
        // both endpoints.
        val token = kv.decodeString("user_token", "")

        var phone = mobile
        // An argument that is not an exact mobile number switches the request to the number-change
        // endpoint and sends the stored user_phone instead. For example, passing "" sends the code
        // to the saved phone via send_mobile_code.
        if (!RegexUtils.isMobileExact(phone)) {
            // 跟换手机号码获取验证码
            url = "https://app.rental.example/v1/user/send_mobile_code"
            phone = kv.decodeString("user_phone", "")
        }
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val treeMap = TreeMap<String, String>()
        treeMap["devicetoken"] = devicetoken
        treeMap["mobile"] = phone
        treeMap["geetestChallenge"] = challenge
        treeMap["geetestValidate"] = validate
        treeMap["geetestSeccode"] = seccode
        treeMap["timestamp"] = timestamp
        treeMap["token"] = token

        // The sign covers every field including the Geetest triple and token, so the values added
        // above must not change before they are posted.
        val sign = MD5Utils.sign(treeMap)

        OkGo.post<LoginBean>(url).tag(this.listener)
                .params("devicetoken", devicetoken)
                .params("mobile", phone)
                .params("geetestChallenge", challenge)
                .params("geetestValidate", validate)
                .params("geetestSeccode", seccode)
                .params("timestamp", timestamp)
                .params("sign", sign)
                .params("token", token)
                .execute(object : JsonCallback<LoginBean>(LoginBean::class.java) {
                    override fun onSuccess(response: Response<LoginBean>) {
                        val result1 = response.body()
                        if (result1.code != "0") {
                            listener.onFailed()
                            AppEyes.apiError(url, treeMap, response)
                        } else {
                            listener.onSuccess(result1)
                        }
                    }

                    override fun onError(response: Response<LoginBean>) {
                        AppEyes.apiError(url, treeMap, response)
                        listener.onFailed()
                    }
                })
    }

    /**
     * 登录
     */
    fun login(mobile: String, code: String)  {

        // The login request carries no device token; only mobile, code, timestamp and an empty
        // token are signed.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val treeMap = TreeMap<String, String>()
        treeMap["mobile"] = mobile
        treeMap["code"] = code
        treeMap["timestamp"] = timestamp
        treeMap["token"] = ""

        val sign = MD5Utils.sign(treeMap)

        val url = "https://app.rental.example/v1/visitor/user/login"

        OkGo.post<LoginBean>(url).tag(listener)
                .params("mobile", mobile)
                .params("code", code)
                .params("timestamp", timestamp)
                .params("sign", sign)
                .params("token", "")
                .execute(object : JsonCallback<LoginBean>(LoginBean::class.java) {
                    override fun onSuccess(response: Response<LoginBean>) {
                        val result = response.body()
                        if (result.code != "0") {
                            listener.onFailed()
                            AppEyes.apiError(url, treeMap, response)
                        } else {
                            listener.onSuccess(result)
                        }
                    }

                    override fun onError(response: Response<LoginBean>) {
                        AppEyes.apiError(url, treeMap, response)
                        listener.onFailed()
                    }
                })
    }
}
