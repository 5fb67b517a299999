/*
 * OkGo callback base that uses Gson to turn each response body into the class passed in.
 */
package com.evredex.rentaccount.utils.http

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lzy.okgo.callback.Callback

/**
 * 将响应体 JSON 转为 T；不是 JSON 的响应体走 onError
 */
abstract class JsonCallback<T>(private val clazz: Class<T>) : Callback<T> {

    /**
     * Gson returns null for an empty body, and that case is turned into an exception.
     */
    override fun convertResponse(response: okhttp3.Response): T =
            Gson().fromJson(response.body()!!.string(), clazz) ?: throw JsonParseException("empty body")
}
