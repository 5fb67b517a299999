/*
 * Fetches one page of balance records over HTTP and marks the first record of each calendar day as
 * a group title before handing the page to the listener. The date strings already seen are kept in
 * flagList across calls, so pages must be loaded in order, and loading page 1 clears that list. A
 * business error code goes to onFailed, and a transport error goes to the presenter's
 * onNetWorkError.
 */
package com.evredex.rentaccount.mine.wallet.model

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.BalanceDetail
import com.evredex.rentaccount.bean.BalanceResult
import com.evredex.rentaccount.mine.wallet.BalanceDetailPresenterImpl
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

class BalanceDetailInteractor() {
    var listener: OnRequestFinishListener<BalanceDetail>? = null
    //临时记录年月日 相同日期在一组
    var flagList: ArrayList<String>? = null

    /**
     * Only this constructor creates flagList; an instance made with the no-argument constructor
     * has no list.
     */
    constructor(listener: OnRequestFinishListener<BalanceDetail>) : this() {
        flagList = ArrayList()
        this.listener = listener
    }

    fun loadData(page: Int) {
        if (page == 1) {
            flagList!!.clear()
        }
        val currentSeconds = System.currentTimeMillis() / 1000

        val timestamp = currentSeconds.toString()
        // The TreeMap keeps the signed parameters ordered by key. The request then sends the same
        // timestamp, page and token together with the resulting sign.
        val paramMap = TreeMap<String, String>()
        paramMap["timestamp"] = timestamp
        paramMap["token"] = MMKV.defaultMMKV().decodeString("user_token")
        paramMap["page"] = page.toString()
        val sign = MD5Utils.sign(paramMap)
        OkGo.post<BalanceDetail>("https://app.wallet-service.example/v1/account/balance_detail")
                .tag(listener)
                .params("timestamp",timestamp)
                .params("sign",sign)
                .params("page",page)
                .params("token",MMKV.defaultMMKV().decodeString("user_token"))
                .execute(object : JsonCallback<BalanceDetail>(BalanceDetail::class.java){
                    override fun onSuccess(response: Response<BalanceDetail>) {
                        val data = response.body()
                        if (data.code !="0"){
                            listener!!.onFailed()
                            AppEyes.apiError("https://app.wallet-service.example/v1/account/balance_detail",paramMap,response)
                            return
                        }
                        val result = data.data.result
                        if (result.isNotEmpty()){
                            for (r:BalanceResult in result){
                                // The text before the first space is the day key. Records timed "A
                                // 09:00", "A 18:30" and "B 08:00" give titles to the first and
                                // third only, and a day already seen on an earlier page gets no
                                // new title.
                                val yearMonthDay = r.time.split(" ")
                                if (!flagList!!.contains(yearMonthDay[0])){
                                    r.isTitle = true
                                    r.title = yearMonthDay[0]
                                    flagList!!.add(yearMonthDay[0])
                                }
                            }
                        }
                        listener!!.onSuccess(data)
                    }
                    override fun onError(response: Response<BalanceDetail>) {
                        (listener as BalanceDetailPresenterImpl).onNetWorkError()
                        AppEyes.apiError("https://app.wallet-service.example/v1/account/balance_detail",paramMap,response)
                    }
                })
    }

}
