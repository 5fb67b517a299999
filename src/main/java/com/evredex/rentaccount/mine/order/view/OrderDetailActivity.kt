/*
 * Shows the details of one rental order. onCreate reads the order number from the launching Intent
 * and passes it to loadOrderDetail, which signs a request with a timestamp, the order number and
 * the stored token, then posts it. Both network callbacks store the result in bean and call
 * updateUI. updateUI closes the screen when bean is null; otherwise it fills the views and picks
 * between refund details and a contact link. Requests are tagged with the activity so that
 * onDestroy can cancel any that are still pending.
 */
package com.evredex.rentaccount.mine.order.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.OrderDetail
import com.evredex.rentaccount.bean.OrderDetailData
import com.evredex.rentaccount.mine.setting.ContactUsActivity
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.ZuHaoImageLoader
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV
import java.util.TreeMap

class OrderDetailActivity: BaseActivity() {

    /**
     * Holds the data from the last response. It is null after an error or when the body carries no
     * data, and updateUI treats that as a missing order.
     */
    private var bean: OrderDetailData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        //头部栏
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.top_title).text = "订单详情"
        // The !! throws if the extra is absent, so callers must always put "orderNumber" in the
        // Intent.
        val orderNumber = intent.getStringExtra("orderNumber")!!
        loadOrderDetail(orderNumber)
    }

    private fun loadOrderDetail(orderNo: String) {
        if (orderNo.isBlank()) {
            showToast("订单号不可为空")
            finish()
        }
        showProgress()
        // Seconds since the epoch, as a string. The same value goes into the signed map and the
        // posted params, so the two must not be computed separately.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // TreeMap keeps its keys in sorted string order (orderNo, timestamp, token), so
        // MD5Utils.sign receives them in a fixed order. The sign value itself is added only to the
        // posted params.
        val param = TreeMap<String, String>()
        param.put("timestamp", timestamp)
        param.put("orderNo", orderNo)
        param.put("token", MMKV.defaultMMKV().decodeString("user_token"))
        val sign = MD5Utils.sign(param)
        OkGo.post<OrderDetail>("https://app.rental.example/v1/order/order_info")
            .tag(this)
            .params("timestamp", timestamp)
            .params("sign", sign)
            .params("orderNo", orderNo)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<OrderDetail>(OrderDetail::class.java) {
                // The data is stored and shown before the code is checked. A response whose code
                // is not "0" still renders whatever data it carried, and it is also reported to
                // AppEyes with the signed params.
                override fun onSuccess(response: Response<OrderDetail>) {
                    val body = response.body()
                    bean = body.data
                    updateUI()
                    if (body.code != "0") {
                        AppEyes.apiError("https://app.rental.example/v1/order/order_info", param, response)
                    }
                }

                override fun onError(response: Response<OrderDetail>) {
                    // Clearing bean makes updateUI show the not-found toast and close the screen.
                    bean = null
                    updateUI()
                    AppEyes.apiError("https://app.rental.example/v1/order/order_info", param, response)
                }
            })
    }

    fun updateUI() {
        hideProgress()
        if (bean == null) {
            showToast("订单详情不存在")
            finish()
            return
        }

        // Both optional sections start hidden on every call, so only what the current data needs
        // is made visible.
        findViewById<TextView>(R.id.statusInfo).visibility = View.GONE
        findViewById<LinearLayout>(R.id.refundLayout).visibility = View.GONE
        if (!bean!!.statusSubDes.isBlank()) {
            //状态
            findViewById<TextView>(R.id.statusInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.statusInfo).text = bean!!.statusSubDes
        }

        // The refund section appears only when statusDes contains "退款". Inside it, a null or blank
        // refundPrice such as "" shows the contact layout instead of the refund breakdown.
        if (bean!!.statusDes.contains("退款")) {
            findViewById<LinearLayout>(R.id.refundLayout).visibility = View.VISIBLE
            //有退款金额时显示退款明细，否则显示联系我们
            if (bean!!.refundPrice == null || bean!!.refundPrice.isBlank()) {
                findViewById<RelativeLayout>(R.id.contactUsLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.refundUpLayout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.contactUsLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.refundUpLayout).visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.status).text = bean!!.statusDes
        findViewById<TextView>(R.id.accountNote).text = bean!!.title
        // Joins role name and area with " · ", for example "A" and "B" become "A · B".
        findViewById<TextView>(R.id.accountInfo).text = bean!!.roleName + " · " + bean!!.areaService
        findViewById<TextView>(R.id.gameName).text = bean!!.gameName
        findViewById<TextView>(R.id.price).text = bean!!.specification
        findViewById<TextView>(R.id.orderCost).text = bean!!.totalPrice
        ZuHaoImageLoader.displayImage(this, bean!!.iconImage, R.mipmap.ic_launcher, findViewById<ImageView>(R.id.gameIcon))
        findViewById<TextView>(R.id.orderNumber).text = bean!!.orderNo
        findViewById<TextView>(R.id.createTime).text = bean!!.createTime
        findViewById<TextView>(R.id.payTime).text = bean!!.payTime
        findViewById<TextView>(R.id.beginTime).text = bean!!.beginTime
        findViewById<TextView>(R.id.endTime).text = bean!!.endTime
        // The refund fields are filled even when refundLayout stays hidden.
        findViewById<TextView>(R.id.refundType).text = bean!!.refundType
        findViewById<TextView>(R.id.refundReason).text = bean!!.refundReason
        findViewById<TextView>(R.id.refundResult).text = bean!!.refundResult
        findViewById<TextView>(R.id.refundMoney).text = bean!!.refundPrice
        findViewById<TextView>(R.id.contactUs).setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tagged with this activity, so no response arrives for a destroyed
        // screen.
        OkGo.getInstance().cancelTag(this)
    }
}
