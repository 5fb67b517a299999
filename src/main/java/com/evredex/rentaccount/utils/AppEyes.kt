/*
 * Tracking helpers that only write to the log: views and clicks at info level, API failures at
 * error level.
 */
package com.evredex.rentaccount.utils

import android.content.Context
import android.util.Log
import com.lzy.okgo.model.Response

/**
 * 埋点：页面浏览、点击与接口错误写入日志
 */
object AppEyes {

    private const val TAG = "AppEyes"

    fun pageViewEvent(context: Context, name: String, id: String) {
        Log.i(TAG, "page view $id ($name) in ${context.javaClass.simpleName}")
    }

    fun clickEvent(context: Context, name: String, id: String) {
        Log.i(TAG, "click $id ($name) in ${context.javaClass.simpleName}")
    }

    fun apiError(url: String, params: Map<String, String>, response: Response<*>) {
        // Minus "token" leaves that key out of the logged params, and a null body falls back to
        // the exception.
        Log.e(TAG, "api error $url ${params - "token"} -> ${response.body() ?: response.exception}")
    }
}
