/*
 * Posts the given app version, with appType fixed to "2", to the get_app_version endpoint and
 * hands the returned AppVersion to the listener. The same values sent as request parameters also
 * go into the sorted map given to MD5Utils.sign, so the parameters and the map must change
 * together. A non-"0" code is only logged through AppEyes, so the listener receives neither
 * onSuccess nor onFailed in that case.
 */
package com.evredex.rentaccount.mine.personal.model

import com.lzy.okgo.OkGo
import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.AppVersion
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

class UpdateAppInteractor(private val listener: OnRequestFinishListener<AppVersion>) {

    fun request(version: String) {
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // Every signed field goes into this map, and the map is also passed to AppEyes.apiError,
        // so the logs show what was signed.
        val map: TreeMap<String, String> = TreeMap()
        map["timestamp"] = timeStamp
        map["appType"] = "2"
        map["appVersion"] = version
        val userToken = MMKV.defaultMMKV().decodeString("user_token")
        map["token"] = userToken
        val sign = MD5Utils.sign(map)
        val url = "https://api.rental.example/v1/visitor/get_app_version"
        OkGo.post<AppVersion>(url)
            .tag(listener)
            .params("timestamp", timeStamp)
            .params("sign", sign)
            .params("appType", "2")
            .params("appVersion", version)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<AppVersion>(AppVersion::class.java) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<AppVersion>) {
                    val result: AppVersion = response.body()
                    // Only code "0" counts as an answer that can be delivered.
                    if (result.code != "0") {
                        AppEyes.apiError(url, map, response)
                    } else {
                        listener.onSuccess(result)
                    }
                }

                // Here the error is logged before the listener hears of it, which is the reverse
                // of the order in PersonalCenterInteractor.
                override fun onError(response: com.lzy.okgo.model.Response<AppVersion>) {
                    AppEyes.apiError(url, map, response)
                    listener.onFailed()
                }
            })
    }
}
