/*
 * Fetches one page of orders of a given type with a signed POST request and passes the parsed
 * result to a listener. The parameters go into a TreeMap so MD5Utils.sign sees them in sorted key
 * order, and the same map is logged through AppEyes when the call fails.
 */
package com.evredex.rentaccount.mine.order.module

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.OrderListBean
import com.evredex.rentaccount.mine.order.OrderPresenter
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

class OrderInteractor(private val listener: OnRequestFinishListener<OrderListBean>) {

    fun loadData(page: Int, type: Int) {
        // Unix time in seconds, used in the signature and sent as a parameter, so both carry the
        // same value.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // The signature is computed over these four entries, and the same values are sent beside
        // it below.
        val paramMap = TreeMap<String, String>()
        paramMap["timestamp"] = timestamp
        paramMap["page"] = page.toString()
        paramMap["type"] = type.toString()
        paramMap["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val sign = MD5Utils.sign(paramMap)
        OkGo.post<OrderListBean>("https://app.shop.example/v1/order/order_list")
            .tag(listener)
            .params("timestamp", timestamp)
            .params("sign", sign)
            .params("page", page.toString())
            .params("type", type.toString())
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<OrderListBean>(OrderListBean::class.java) {
                override fun onSuccess(response: Response<OrderListBean>) {
                    val body = response.body()
                    // Only code "0" counts as success; any other code reaches the presenter as
                    // onFailed, a null list update, and is logged.
                    if (body.code != "0") {
                        listener.onFailed()
                        AppEyes.apiError("https://app.shop.example/v1/order/order_list", paramMap, response)
                        return
                    }
                    listener.onSuccess(body)
                }

                // Network or parse errors show the error view rather than calling onFailed.
                override fun onError(response: Response<OrderListBean>) {
                    (listener as OrderPresenter).showErrorView()
                    AppEyes.apiError("https://app.shop.example/v1/order/order_list", paramMap, response)
                }
            })
    }
}
