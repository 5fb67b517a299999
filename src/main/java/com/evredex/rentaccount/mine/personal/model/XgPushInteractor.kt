/*
 * Sends a push device token to the add_devicetoken endpoint and records the outcome in MMKV under
 * "has_add_device_token". The request is signed over timestamp, token and devicetoken. The flag
 * becomes true only when the server returns code "0". It becomes false on any other code and on a
 * transport error, and both of those cases are logged through AppEyes. The caller gets no result
 * back, so later code has to read the flag.
 */
package com.evredex.rentaccount.mine.personal.model

import android.content.Context

import com.lzy.okgo.OkGo
import com.evredex.rentaccount.bean.BaseBean
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

class XgPushInteractor(val ctx: Context) {

    /**
     * Public entry point, which forwards the token unchanged.
     */
    fun addDeviceToken(devicetoken: String) {
        addDeviceTokenRequest(devicetoken)
    }

    private fun addDeviceTokenRequest(deviceToken: String) {
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val map: TreeMap<String, String> = TreeMap()
        map["timestamp"] = timeStamp
        val userToken = MMKV.defaultMMKV().decodeString("user_token")
        map["token"] = userToken
        // The device token is signed as well as sent, so the server can check it together with
        // timestamp and token.
        map["devicetoken"] = deviceToken
        val sign = MD5Utils.sign(map)
        val url = "https://api.rental.example/v1/user/add_devicetoken"
        // The request has no tag, so cancelTag on a presenter does not stop it.
        OkGo.post<BaseBean>(url)
            .params("timestamp", timeStamp)
            .params("sign", sign)
            .params("devicetoken", deviceToken)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<BaseBean>(BaseBean::class.java) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseBean>) {
                    val result: BaseBean = response.body()
                    // Each answer overwrites the flag, so a failed retry clears an earlier
                    // success.
                    if (result.code == "0") {
                        MMKV.defaultMMKV().encode("has_add_device_token", true)
                    } else {
                        MMKV.defaultMMKV().encode("has_add_device_token", false)
                        AppEyes.apiError(url, map, response)
                    }
                }

                override fun onError(response: com.lzy.okgo.model.Response<BaseBean>) {
                    MMKV.defaultMMKV().encode("has_add_device_token", false)
                    AppEyes.apiError(url, map, response)
                }
            })
    }
}
