/*
 * Shows a web login page in an embedded web view and takes the user's token from a JavaScript
 * bridge the page calls. The page posts JSON to the "loginResult" interface. Message.postMessage
 * accepts it only while currentPageUrl is an https URL on the login host; the client's
 * onPageStarted and onPageFinished keep that URL current. An accepted token is stored under
 * "user_token" and PersonalCenterActivity is opened. http(s) links stay in the view, other schemes
 * are sent out as intents, and main-frame load errors reveal the empty-page layout. The back key
 * steps through web history first, then follows the enableBack rule in onBackPressed.
 */
package com.evredex.rentaccount.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.gson.JsonParser
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.view.X5WebView
import com.tencent.mmkv.MMKV
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.net.URISyntaxException

class LoginByH5Activity : BaseActivity() {
    /**
     * Read from the "enableBackKey" extra in onCreate. When it is false, back closes this screen
     * and opens PersonalCenterActivity with "exit" set to true instead of the default back
     * behaviour.
     */
    var enableBack: Boolean = true
    @Volatile
    private var currentPageUrl: String? = null
    /**
     * Only the host of the login URL is kept, so isLoginPage ignores the path and query.
     */
    private val loginHost: String? = Uri.parse("https://app.accountrent.example/v1/visitor/h5/login").host

    private fun isLoginPage(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) &&
                loginHost != null && loginHost.equals(uri.host, ignoreCase = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_h5)
        val emptyWebviewLayout = findViewById<RelativeLayout>(R.id.emptyWebviewLayout)
        emptyWebviewLayout.visibility = View.GONE
        enableBack = intent.getBooleanExtra("enableBackKey", true)
        enableHardwareAcceleration()
        val webView = findViewById<X5WebView>(R.id.loginWebView)
        webView.run {
            settings.run {
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            settings.javaScriptEnabled = true
            // Page scripts reach the Message instance as loginResult.postMessage(json).
            addJavascriptInterface(Message(this@LoginByH5Activity), "loginResult")
            loadUrl("https://app.accountrent.example/v1/visitor/h5/login")
            setInitialScale(25)
        }

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.run {
            // The swipe gesture is off. When a refresh does run, it reloads the login page and
            // clears the spinner after 1200 ms.
            isEnabled = false
            setProgressBackgroundColorSchemeResource(R.color.yellowButtonBg)
            setOnRefreshListener {
                webView.loadUrl("https://app.accountrent.example/v1/visitor/h5/login")
                Handler().postDelayed({
                    isRefreshing = false
                }, 1200)
            }
        }

        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Recorded so postMessage can check which page is handing over a token.
                currentPageUrl = url
                // The bar is hidden while the swipe spinner is already showing progress.
                findViewById<ProgressBar>(R.id.progressBar).visibility =
                    if (refreshLayout.isRefreshing) View.GONE else View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                currentPageUrl = url
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // Any URL beginning with "http", https included, is loaded in this same view. The
                // method then returns true so the default handling is skipped.
                if (url.startsWith("http")) {
                    webView.loadUrl(url)
                } else {
                    try {
                        // Other schemes, such as intent: URIs, are parsed into an Intent. Adding
                        // BROWSABLE and clearing component and selector limits the target to
                        // activities that accept browsable links.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                    } catch (e: URISyntaxException) {
                        // If the URI can't be parsed, returning false lets the web view handle it.
                        // If no activity is found, the exception is swallowed and the method still
                        // returns true.
                        return false
                    } catch (e: ActivityNotFoundException) {
                    }

                }
                return true
            }

            override fun onDetectedBlankScreen(s: String?, i: Int) {
                super.onDetectedBlankScreen(s, i)
                emptyWebviewLayout.visibility = View.VISIBLE
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // Any resource load hides the bar and stops the spinner, so both usually disappear
                // before the page finishes.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                refreshLayout.isRefreshing = false
            }

            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)

                // On API 23 and above this overload returns early and only the request-based
                // overload below shows the empty layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }

                emptyWebviewLayout.visibility = View.VISIBLE
            }

            override fun onReceivedError(
                webView: WebView?,
                request: WebResourceRequest,
                error: WebResourceError?
            ) {
                super.onReceivedError(webView, request, error)
                // Failed sub-resources such as images or scripts are ignored; only a failed main
                // page shows the empty layout.
                if (request.isForMainFrame) {
                    emptyWebviewLayout.visibility = View.VISIBLE
                }
            }


        })
    }

    override fun onBackPressed() {
        if (enableBack) {
            super.onBackPressed()
        } else {
            finish()
            val intent = Intent(this, PersonalCenterActivity::class.java)
            intent.putExtra("exit", true)
            startActivity(intent)
        }
    }

    private fun enableHardwareAcceleration() {
        try {
            // The hardware-acceleration flag is set on the window; any exception is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // On a back key-down, the method returns true so the default handling doesn't also run.
        // Other keys and key-up events return false.
        return if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val webView = findViewById<X5WebView>(R.id.loginWebView)
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    onBackPressed()
                }
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * context is used to start PersonalCenterActivity and to finish this screen after a successful
     * login.
     */
    inner class Message(val context: Activity) {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Messages are dropped unless the page last reported by the client is on the login
            // host over https.
            if (!isLoginPage(currentPageUrl)) {
                return
            }
            val parser = JsonParser()
            // The message must be a JSON object with a string "token"; for example,
            // {"token":"abc"} stores "abc".
            val element = parser.parse(message)
            val tokenStr = element.asJsonObject.get("token").asString
            // An empty or whitespace-only token shows the failure toast, posted to the UI thread.
            if (!TextUtils.isEmpty(tokenStr) && !tokenStr.isBlank()) {
                MMKV.defaultMMKV().encode("user_token", tokenStr)
                startActivity(Intent(context, PersonalCenterActivity::class.java))
                context.finish()
            } else {
                runOnUiThread { showToast("登录失败") }
            }
        }
    }
}
