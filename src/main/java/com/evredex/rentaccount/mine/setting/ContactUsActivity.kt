/*
 * Shows a contact-support screen. On creation it posts a signed request for the service list and
 * fills the QQ and phone rows from the reply. It switches between a content state, an empty
 * overlay and a no-network overlay. Tapping the phone row goes through an EasyPermissions check,
 * then dials the number shown in that row. Tapping the QQ row opens CommonH5Activity with qqUri,
 * but only when the QQ package is installed. Pending requests are tagged with this activity and
 * cancelled in onDestroy.
 */
package com.evredex.rentaccount.mine.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.base.Constants
import com.evredex.rentaccount.bean.ContactUsBean
import com.evredex.rentaccount.utils.ApkUtils
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

import pub.devrel.easypermissions.EasyPermissions

class ContactUsActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Assigned only in a successful load that returns a non-empty list, and read by openQqService.
     */
    lateinit var qqUri: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contactus)
        findViewById<TextView>(R.id.top_title).setText("联系客服")

        // The request runs asynchronously, so the rows keep their layout text until the callback
        // fills them.
        loadContactList()
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.phoneLayout).setOnClickListener {
            checkCallPermissionAndDial()
        }

        findViewById<RelativeLayout>(R.id.qqLayout).setOnClickListener {
            openQqService()
        }

        // Both overlays start hidden, and the request callbacks decide which one to show.
        findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.nonNetWorkLayout).visibility = View.GONE

        AppEyes.pageViewEvent(this, "联系客服页", "Contact")
    }

    private fun openQqService() {
        if (ApkUtils.isAvailable(this, "com.tencent.mobileqq")) {
            val intent = Intent(this, CommonH5Activity::class.java)
            intent.putExtra("uri", qqUri)
            intent.putExtra("TITLE", "QQ客服")
            startActivity(intent)
        } else {
            showToast("您还没有安装QQ")
        }
    }

    private fun checkCallPermissionAndDial() {
        if (EasyPermissions.hasPermissions(this, *Constants.CALL_PERMISSION)) {
            startPhoneCall()
        } else {
            // 112 is the request code. The system result comes back through
            // onRequestPermissionsResult, which hands it to EasyPermissions, and EasyPermissions
            // then calls onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.call_rationale),
                112,
                *Constants.CALL_PERMISSION
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun startPhoneCall() {
        // The number is read from the TextView rather than from the response. Before a load
        // succeeds, it dials whatever text the layout holds.
        val phoneNumber = findViewById<TextView>(R.id.phoneNumber).text.toString()
        // For example, the text "12345" becomes the URI "tel:12345".
        val uri = Uri.parse(String.format("tel:%s", phoneNumber))
        startActivity(Intent(Intent.ACTION_CALL, uri))
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Toast.makeText(this, "未获取到电话权限", Toast.LENGTH_SHORT).show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Dials for any granted requestCode, since 112 is the only request this screen makes.
        startPhoneCall()
    }

    private fun loadContactList() {
        showProgress()
        // Epoch seconds: 1700000000123 ms becomes "1700000000".
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // A TreeMap keeps its keys in ascending order, so MD5Utils.sign receives timestamp and
        // token in a fixed order.
        val params = TreeMap<String, String>()
        params.put("timestamp", timeStamp)
        params["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val sign = MD5Utils.sign(params)

        // Sends the same timestamp and token that were signed, plus the sign. tag(this) lets
        // onDestroy cancel this request.
        OkGo.post<ContactUsBean>("https://api.example/v1/visitor/service/service_list")
            .tag(this)
            .params("timestamp", timeStamp)
            .params("sign", sign)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<ContactUsBean>(ContactUsBean::class.java) {
                override fun onSuccess(response: Response<ContactUsBean>) {
                    // Clears both overlays first so that a successful retry hides a no-network
                    // view left by an earlier failure.
                    findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.nonNetWorkLayout).visibility = View.GONE
                    hideProgress()
                    val body = response.body()
                    // Any code other than "0" is handled like a network failure and reported
                    // together with the signed params.
                    if (body.code != "0") {
                        displayNonNetwork()
                        AppEyes.apiError("https://api.example/v1/visitor/service/service_list", params, response)
                        return
                    }
                    val list = body.data.result
                    // A null or empty result shows the empty overlay instead of filling the rows.
                    if (list == null || list.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.nonNetWorkLayout).visibility = View.GONE
                        return
                    }
                    // The mapping is positional: element 0 feeds the QQ row and qqUri, and element
                    // 1 feeds the phone row.
                    findViewById<TextView>(R.id.qqText).text = list[0].value

                    qqUri= list[0].linkUrl
                    findViewById<TextView>(R.id.phoneNumber).text = list[1].value
                }

                override fun onError(response: Response<ContactUsBean>) {
                    // Covers failures reported through onError rather than a reply carrying a
                    // non-"0" code.
                    displayNonNetwork()
                    hideProgress()
                    AppEyes.apiError("https://api.example/v1/visitor/service/service_list", params, response)
                }
            })
    }

    fun displayNonNetwork() {
        findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.nonNetWorkLayout).visibility = View.VISIBLE
        // Each call re-registers the retry listener. Retrying calls loadContactList again, which
        // shows progress and re-signs with a fresh timestamp.
        findViewById<TextView>(R.id.retry).setOnClickListener {
            loadContactList()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding here is what makes EasyPermissions invoke the granted or denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still tagged with this activity, so its callbacks are not run
        // against the destroyed views.
        OkGo.getInstance().cancelTag(this)
    }
}
