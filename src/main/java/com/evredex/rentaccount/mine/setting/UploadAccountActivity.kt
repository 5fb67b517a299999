/*
 * Hosts an in-app web page in an X5WebView and connects its file-upload requests to a multi-select
 * media picker. When the page asks for files, one of the chrome client's chooser callbacks stores
 * the WebView's ValueCallback in a field and opens the picker with request code 120.
 * onActivityResult later answers that stored callback with the chosen URIs, or with null on
 * cancel. The web and chrome clients are built in initWebClients before they are attached in
 * onCreate, and they are shared with any popup window the page opens. Back presses move through
 * the page history before they close the screen.
 */
package com.evredex.rentaccount.mine.setting

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.base.Constants
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.view.X5WebView
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.net.URISyntaxException

import pub.devrel.easypermissions.EasyPermissions

class UploadAccountActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Pending single-file callback from the openFileChooser overloads; it is answered with one URI
     * or with null.
     */
    private var uploadFile: ValueCallback<Uri>? = null
    /**
     * Pending multi-file callback from onShowFileChooser; it is answered with an array of URIs or
     * with null.
     */
    private var uploadFiles: ValueCallback<Array<Uri>>? = null
    /**
     * URIs from the most recent picker result, read in onActivityResult.
     */
    var mSelected: List<Uri>? = null
    /**
     * Child web view created for a page's new-window request, cleared again when that window
     * closes.
     */
    var newWebView: X5WebView? = null
    var webViewClient: WebViewClient? = null
    var webChromeClient: WebChromeClient? = null

    private fun openPicker() {
        startMatisse()

    }

    /**
     * The authority is the package name plus ".fileprovider", so it has to match a FileProvider
     * this app declares. Capture is off, so the strategy only matters if capture is turned on. The
     * picker allows up to 9 items, and the 120 here must match the check in onActivityResult.
     */
    private fun startMatisse() {
        val authority = packageName + ".fileprovider"
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .theme(R.style.Matisse_Dracula)
                .capture(false) // 是否提供拍照功能
                .captureStrategy(CaptureStrategy(true, authority, "上传账号"))
                .countable(true)
                .maxSelectable(9)
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(120)

    }

    fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_h5)
        val emptyWebviewLayout = findViewById<RelativeLayout>(R.id.emptyWebviewLayout)

        emptyWebviewLayout.visibility = View.GONE
        // Hardware acceleration is requested for the window before the page starts loading.
        applyWindowFlags()

        val REQUEST_URL = "https://hd.accounts.example/account/h5_account_info"

        intent.getStringExtra("TITLE")
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = "发布账号"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<X5WebView>(R.id.commonWebView).loadUrl(REQUEST_URL)
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setProgressBackgroundColorSchemeResource(R.color.yellowButtonBg)
        // Pull-to-refresh reloads the page and hides the empty-page layout. The spinner is stopped
        // after a fixed 1200 ms, whether or not the load has finished.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            findViewById<X5WebView>(R.id.commonWebView).loadUrl(REQUEST_URL)
            emptyWebviewLayout.visibility = View.GONE
            Handler().postDelayed({
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }, 1200L)
        }
        //页面浏览统计
        when (REQUEST_URL) {
            "https://hd.accounts.example/account/h5_account_info" -> {
                AppEyes.pageViewEvent(this, "发布账号页", "Submit")
            }
        }


        // The clients must exist before they are set, because initWebClients assigns the fields
        // that the next two lines read.
        initWebClients()
        findViewById<X5WebView>(R.id.commonWebView).setWebViewClient(webViewClient)
        findViewById<X5WebView>(R.id.commonWebView).setWebChromeClient(webChromeClient)

    }


    /**
     * Example: if the user picks 3 images for a multi-file request, the size-1 branch is skipped
     * and uploadFiles gets an array of 3. If one image is picked while a legacy single-file
     * request is pending, uploadFile gets that URI and the method returns. On a cancel, each
     * pending callback gets null, so the page's request ends.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK) {
                mSelected = Matisse.obtainResult(data)
                if (mSelected == null) {
                    if (uploadFile != null) {
                        uploadFile!!.onReceiveValue(null)
                        uploadFile = null
                    }
                    if (uploadFiles != null) {
                        uploadFiles!!.onReceiveValue(null)
                        uploadFiles = null
                    }
                    return
                }
                if (mSelected!!.size == 1) {
                    if (uploadFile != null) {
                        uploadFile!!.onReceiveValue(mSelected!![0])
                        return
                    }
                }
                if (mSelected!!.isNotEmpty() && uploadFiles != null) {
                    // The array is sized to the selection and then filled from mSelected in order.
                    val uris = Array<Uri>(mSelected!!.size) { Uri.parse("") }
                    for (i in mSelected!!.indices) {
                        uris[i] = mSelected!![i]
                    }


                    uploadFiles!!.onReceiveValue(uris)
                }
            } else {
                if (uploadFile != null) {
                    uploadFile!!.onReceiveValue(null)
                    uploadFile = null
                }
                if (uploadFiles != null) {
                    uploadFiles!!.onReceiveValue(null)
                    uploadFiles = null
                }
            }
        } else {
            // Results for other request codes go only to the base class handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    private fun applyWindowFlags() {

        try {
            // The flag is applied only on API 11 and later, and any exception is printed rather
            // than thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        startMatisse()
    }

    /**
     * If storage permission is already held, the picker opens. Otherwise storage permission is
     * requested with request code 110 and a rationale string, and a grant comes back through this
     * same callback.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.hasPermissions(this, *Constants.SDCARD_PERMISSION)) {
            startMatisse()

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.sdcard_rationale), 110, *Constants.SDCARD_PERMISSION)

        }

    }

    /**
     * Back goes through the web history first and closes the screen only when there is no page to
     * return to. Any other key returns false without going to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<X5WebView>(R.id.commonWebView).canGoBack()) {
                findViewById<X5WebView>(R.id.commonWebView).goBack()
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        } else {
            return false
        }
    }

    /**
     * The web view is destroyed before super.onDestroy so its resources are released while the
     * view still exists.
     */
    override fun onDestroy() {
        if (findViewById<X5WebView>(R.id.commonWebView) != null) {
            findViewById<X5WebView>(R.id.commonWebView).destroy()
        }
        super.onDestroy()
    }

    private fun initWebClients() {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // The top progress bar stays hidden during a pull-to-refresh, so only one loading
                // indicator shows at a time.
                findViewById<ProgressBar>(R.id.progressBar).visibility =
                        if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) View.GONE else View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            // http and https links load in this same web view. Other schemes are parsed as intent
            // URIs, and the component and selector are cleared so the system resolves the target
            // from the intent's remaining fields. A parse failure returns false, so the web view
            // handles the URL itself. A missing handler app is treated as handled.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                if (url.startsWith("http")) {
                    webView.loadUrl(url)
                    return true
                }
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.component = null
                    intent.selector = null
                    startActivity(intent)
                    return true
                } catch (e: URISyntaxException) {
                    return false
                } catch (e: ActivityNotFoundException) {
                    return true
                }

            }

            override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }
            }

            override fun onReceivedError(webView: WebView?, request: WebResourceRequest, error: WebResourceError?) {
                super.onReceivedError(webView, request, error)
                if (request.isForMainFrame) {
                }
            }

            // Any certificate error cancels the load.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
                // 证书错误一律不继续加载
                handler.cancel()
            }
        }

        webChromeClient = object : WebChromeClient() {

            // On each progress update, Bugly's JavaScript monitoring is switched on for the web
            // view, which is cast to X5WebView.
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                CrashReport.setJavascriptMonitor(webView as X5WebView, true)

                super.onProgressChanged(webView, newProgress)
            }

            // Opens a new window as a child X5WebView inside the opener. It uses the same clients,
            // so file choosing and link handling behave the same there. Handing it over through
            // WebViewTransport and sending resultMsg completes the request, and returning true
            // reports that the window was created.
            override fun onCreateWindow(webView: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                newWebView = X5WebView(this@UploadAccountActivity)
                webView.addView(newWebView)
                newWebView!!.settings.javaScriptEnabled = true
                newWebView!!.webChromeClient = webChromeClient
                newWebView!!.webViewClient = webViewClient
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            override fun onCloseWindow(webView: WebView?) {
                super.onCloseWindow(webView)
                newWebView = null
            }

            // The three openFileChooser forms are the single-file chooser entry points. Each
            // stores its callback in uploadFile and opens the picker, ignoring the accept type and
            // capture hints.
            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String) {
                uploadFile = valueCallback
                openPicker()
            }

            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                uploadFile = valueCallback
                openPicker()
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                uploadFile = valueCallback
                openPicker()
            }

            // Returning true tells the web view that this activity will answer filePathCallback,
            // which onActivityResult does after the picker returns.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadFiles = filePathCallback
                openPicker()
                return true
            }

        }

    }

}
