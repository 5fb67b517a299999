/*
 * Tencent X5 WebView that implements Bugly's WebViewInterface by forwarding to its own settings
 * and to addJavascriptInterface.
 */
package com.evredex.rentaccount.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface
import com.tencent.smtt.sdk.WebView

/**
 * X5 内核 WebView，同时供 Bugly 监控 H5 页面
 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        WebView(context, attrs), CrashReport.WebViewInterface {

    override fun setJavaScriptEnabled(enabled: Boolean) {
        settings.javaScriptEnabled = enabled
    }

    override fun addJavascriptInterface(jsInterface: H5JavaScriptInterface, name: String) {
        // The cast to Any picks WebView's general overload, so this override does not call itself.
        addJavascriptInterface(jsInterface as Any, name)
    }
}
