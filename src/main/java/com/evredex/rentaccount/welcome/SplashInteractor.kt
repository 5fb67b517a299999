/*
 * Fetches the first-screen ad and stores its image URI under "ad_url" in MMKV, where
 * SplashActivity reads it when routing. getAdImg starts that request and separately posts an empty
 * AdBean success to the listener 1200 ms later, so navigation timing comes from the timer alone.
 * Whether a fresh URI is already saved by then depends on the response arriving within that
 * window.
 */
package com.evredex.rentaccount.welcome

import android.os.Handler
import android.util.Log
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.AdBean
import com.evredex.rentaccount.bean.AdData
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV
import java.util.TreeMap

class SplashInteractor(private val listener: OnRequestFinishListener<AdBean>) {

    fun getAdImg() {
        requestAdImage()
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread in onResume.
        Handler().postDelayed({
            listener.onSuccess(AdBean("", AdData(""), ""))
        }, 1200)
    }

    fun saveImage(uri: String) {
        Log.e("save ad uri---", uri)
        MMKV.defaultMMKV().encode("ad_url", uri)
    }

    private fun requestAdImage() {
        // Seconds since the epoch, e.g. 12_345_678 ms gives "12345".
        val timeStamp = (System.currentTimeMillis() / 1_000).toString()
        // TreeMap keeps keys sorted, so the signature input is "timestamp" then "token" whatever
        // the insertion order.
        val params = TreeMap<String, String>()
        params["timestamp"] = timeStamp
        // With no stored token, or an empty one, no request is sent; only the delayed callback
        // still fires.
        val token: String = MMKV.defaultMMKV().decodeString("user_token") ?: return
        if (token.isEmpty()) {
            return
        } else {
            params["token"] = token
        }
        val sign = MD5Utils.sign(params)
        OkGo.post<AdBean>("https://api.example/v1/visitor/banner/get_first_screen")
                .tag(this)
                .params("timestamp", timeStamp)
                .params("sign", sign)
                .params("token", MMKV.defaultMMKV().decodeString("user_token"))
                .execute(object : JsonCallback<AdBean>(AdBean::class.java) {
                    override fun onSuccess(response: Response<AdBean>) {
                        val bean: AdBean = response.body()
                        // Any code other than "0" is reported as an API error and leaves the
                        // earlier "ad_url" unchanged.
                        if (bean.code != "0") {
                            AppEyes.apiError("https://api.example/v1/visitor/banner/get_first_screen", params, response)
                        } else {
                            saveImage(bean.data.image)
                        }
                    }

                    override fun onError(response: Response<AdBean>) {
                        AppEyes.apiError("https://api.example/v1/visitor/banner/get_first_screen", params, response)
                    }
                })
    }
}
