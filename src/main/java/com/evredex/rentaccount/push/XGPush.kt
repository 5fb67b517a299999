/*
 * Single shared instance, reached through getInstance. initPush returns nothing, so the token
 * reaches the SMS code requests only through MMKV. A failed registration only writes an error log.
 */
package com.evredex.rentaccount.push

import android.content.Context
import android.util.Log
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.tencent.mmkv.MMKV

/**
 * 信鸽推送注册，设备 token 保存为 device_token
 */
class XGPush private constructor() {

    fun initPush(context: Context) {
        XGPushManager.registerPush(context, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                // A null data would be stored as the text "null".
                MMKV.defaultMMKV().encode("device_token", data.toString())
            }

            override fun onFail(data: Any?, errCode: Int, msg: String?) {
                Log.e("XGPush", "register failed: $errCode $msg")
            }
        })
    }

    companion object {
        private val instance = XGPush()

        fun getInstance() = instance
    }
}
