/*
 * Request signing: sign returns the MD5 of the joined parameter string as 32 lowercase hex
 * characters.
 */
package com.evredex.rentaccount.utils

import java.security.MessageDigest
import java.util.TreeMap

object MD5Utils {

    private const val APP_KEY = "rentaccount-app"

    /**
     * 参数签名：按键排序的非空参数 key=value 以 & 连接，加上 key，取 MD5
     */
    fun sign(params: TreeMap<String, String>): String {
        // For example, {b=2, a=1, c=} hashes "a=1&b=2&key=" followed by APP_KEY.
        val text = params.filter { it.key != "sign" && !it.value.isNullOrEmpty() }
                .map { "${it.key}=${it.value}" }
                .plus("key=$APP_KEY")
                .joinToString("&")
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
                .joinToString("") { String.format("%02x", it) }
    }
}
