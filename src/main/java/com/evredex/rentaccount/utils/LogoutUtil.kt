/*
 * Logout removes four MMKV keys in one commit; device_token itself is kept.
 */
package com.evredex.rentaccount.utils

import com.tencent.mmkv.MMKV

object LogoutUtil {

    fun clearAllUserInfo() {
        MMKV.defaultMMKV().removeValuesForKeys(arrayOf("user_token", "user_phone", "user_bean", "has_add_device_token"))
    }
}
