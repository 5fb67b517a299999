/*
 * Settings screen that shows the cache size and clears it, opens the about page, logs out, and
 * syncs a push-message switch with the server. On create, the current message status is fetched
 * into both the switch and currentStatus. Only when leaving through the back icon or the system
 * back key does finishThis compare the switch with currentStatus and post a change. Each request
 * puts timestamp, token and, for the message calls, the device token into a sorted map, signs it
 * with MD5Utils.sign, and posts those values plus the sign. Logout clears stored user info and
 * opens the login screen.
 */
package com.evredex.rentaccount.mine.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.BaseBean
import com.evredex.rentaccount.bean.PushBean
import com.evredex.rentaccount.login.LoginActivity
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.DataCleanManager
import com.evredex.rentaccount.utils.LogoutUtil
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.evredex.rentaccount.view.SwitchButton
import com.tencent.mmkv.MMKV
import java.util.TreeMap

class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Message status last confirmed by the server; stays false until the fetch succeeds, and
     * finishThis compares the switch against it.
     */
    private var currentStatus = false

    override fun onClick(v: View?) {
        // Each branch looks up a view and compares it with v, so a click on any other view does
        // nothing.
        when (v) {
            findViewById<ImageView>(R.id.back) -> finishThis()
            findViewById<TextView>(R.id.logout) -> {
                // The progress shown here is hidden in both requestLogout callbacks.
                showProgress()
                requestLogout()
            }
            findViewById<RelativeLayout>(R.id.aboutUs) -> startActivity(
                Intent(
                    this@SettingActivity,
                    AboutUsActivity::class.java
                )
            )
            findViewById<RelativeLayout>(R.id.cacheLayout) -> {
                // Size is re-read after clearing, so the label shows what remains.
                DataCleanManager.clearAllCache(this@SettingActivity)
                findViewById<TextView>(R.id.cacheSize).text =
                    DataCleanManager.getTotalCacheSize(this@SettingActivity)
                showToast("清除缓存成功")
            }
        }
    }

    private fun navigateToLogin() {
        finish()
        LogoutUtil.clearAllUserInfo()
        val intent = Intent(this, LoginActivity::class.java)
        // Passes false under enableBackKey to LoginActivity.
        intent.putExtra("enableBackKey", false)
        startActivity(intent)
    }

    private fun requestLogout() {
        // Whole seconds as text, e.g. 1700000000123 ms gives "1700000000".
        val ts = (System.currentTimeMillis() / 1000).toString()
        // TreeMap keeps keys sorted, so MD5Utils.sign receives them in key order regardless of
        // insertion order.
        val param = TreeMap<String, String>()
        param["timestamp"] = ts
        // The token is read again when building the post, so the signed and sent values match only
        // if storage is unchanged in between.
        param["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val sign = MD5Utils.sign(param)
        OkGo.post<BaseBean>("https://app.service.example/v1/user/logout")
            .tag(this)
            .params("timestamp", ts)
            .params("sign", sign)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<BaseBean>(BaseBean::class.java) {
                override fun onSuccess(response: Response<BaseBean>) {
                    hideProgress()
                    val body: BaseBean = response.body()
                    // Both "0" and "000014" send the user to login; any other code is passed to
                    // AppEyes.apiError with the signed map.
                    if (body.code == "0" || body.code == "000014") {
                        navigateToLogin()
                    } else {
                        AppEyes.apiError("https://app.service.example/v1/user/logout", param, response)
                    }
                }

                override fun onError(response: Response<BaseBean>) {
                    hideProgress()
                    AppEyes.apiError("https://app.service.example/v1/user/logout", param, response)
                }
            })
    }

    private fun fetchMessageStatus() {
        showProgress()
        val ts = (System.currentTimeMillis() / 1000).toString()
        val param = TreeMap<String, String>()
        param["timestamp"] = ts
        param["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val deviceToken = MMKV.defaultMMKV().decodeString("device_token")
        // Without a stored device token no request is made; the has_add_device_token flag is set
        // false and currentStatus stays false.
        if (deviceToken.isNullOrBlank()) {
            MMKV.defaultMMKV().encode("has_add_device_token", false)
            hideProgress()
            return
        }
        param["deviceName"] = deviceToken
        val sign = MD5Utils.sign(param)
        OkGo.post<PushBean>("https://app.service.example/v1/member_device/get_message_status")
            .tag(this)
            .params("timestamp", ts)
            .params("sign", sign)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .params("deviceName", MMKV.defaultMMKV().decodeString("device_token"))
            .execute(object : JsonCallback<PushBean>(PushBean::class.java) {
                override fun onSuccess(response: Response<PushBean>) {
                    val body = response.body()
                    hideProgress()
                    // Code "000014" starts requestLogout, which sends the user to login when it
                    // gets the same code back.
                    if (body.code == "000014") {
                        requestLogout()
                    } else if (body.code != "0") {
                        AppEyes.apiError(
                            "https://app.service.example/v1/member_device/get_message_status",
                            param,
                            response
                        )
                    } else {
                        // Only isMessage == 1 counts as on. Setting both the switch and
                        // currentStatus means finishThis sees no change unless the user toggles.
                        findViewById<SwitchButton>(R.id.switch_button).isChecked =
                            body.data.isMessage == 1
                        currentStatus = body.data.isMessage == 1
                    }
                }

                override fun onError(response: Response<PushBean>) {
                    hideProgress()
                    AppEyes.apiError(
                        "https://app.service.example/v1/member_device/get_message_status",
                        param,
                        response
                    )
                }
            })
    }

    private fun updateMessageStatus(isMessage: String) {
        showProgress()
        val ts = (System.currentTimeMillis() / 1000).toString()
        val param = TreeMap<String, String>()
        param["timestamp"] = ts
        param["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val deviceToken = MMKV.defaultMMKV().decodeString("device_token")
        // No request and no matching hideProgress here; only the has_add_device_token flag is set
        // false.
        if (deviceToken.isNullOrBlank()) {
            MMKV.defaultMMKV().encode("has_add_device_token", false)
            return
        }
        param["deviceName"] = deviceToken
        // isMessage is "1" or "0" from finishThis and is both signed and sent.
        param["isMessage"] = isMessage
        val sign = MD5Utils.sign(param)
        // Unlike the other requests this one has no tag, so cancelTag in onDestroy does not cancel
        // it.
        OkGo.post<BaseBean>("https://app.service.example/v1/member_device/set_message_status")
            .params("timestamp", ts)
            .params("sign", sign)
            .params("isMessage", isMessage)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .params("deviceName", MMKV.defaultMMKV().decodeString("device_token"))
            .execute(object : JsonCallback<BaseBean>(BaseBean::class.java) {
                override fun onSuccess(response: Response<BaseBean>) {
                    hideProgress()
                    val body: BaseBean = response.body()
                    if (body.code == "0") {
                        val switchBtn = findViewById<SwitchButton>(R.id.switch_button)
                        // On success the switch is inverted from its current state; currentStatus
                        // is not updated.
                        switchBtn.isChecked = !switchBtn.isChecked
                    } else {
                        AppEyes.apiError(
                            "https://app.service.example/v1/member_device/set_message_status",
                            param,
                            response
                        )
                    }
                }

                override fun onError(response: Response<BaseBean>) {
                    hideProgress()
                    AppEyes.apiError(
                        "https://app.service.example/v1/member_device/set_message_status",
                        param,
                        response
                    )
                }
            })
    }

    override fun onBackPressed() {
        // System back goes through finishThis so a changed switch is still posted.
        finishThis()
    }

    fun finishThis() {
        finish()
        // The switch is still readable after finish() because the activity is not destroyed yet.
        // E.g. currentStatus false and switch on sends "1"; equal states send nothing.
        val switchBtn = findViewById<SwitchButton>(R.id.switch_button)
        if (switchBtn.isChecked != currentStatus) updateMessageStatus(if (switchBtn.isChecked) "1" else "0")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the tagged logout and status-fetch requests so their callbacks do not touch a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.top_title).text = "设置"
        findViewById<TextView>(R.id.cacheSize).text = DataCleanManager.getTotalCacheSize(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.logout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.aboutUs).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.cacheLayout).setOnClickListener(this)
        // Called after all views are bound, since its callback writes to the switch.
        fetchMessageStatus()
    }
}
