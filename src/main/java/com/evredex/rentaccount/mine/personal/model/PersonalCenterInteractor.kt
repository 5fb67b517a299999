/*
 * Fetches the logged-in user's profile and member account figures from two signed POST endpoints
 * and merges both answers into one cached User. Each public method makes sure user.data exists,
 * then calls postSignedRequest. On success, that method copies only the fields that belong to the
 * endpoint that answered, hands the merged user to the presenter, and writes it back to MMKV under
 * "user_bean". A rejected-token code notifies the presenter and cancels all requests tagged with
 * it.
 */
package com.evredex.rentaccount.mine.personal.model

import com.lzy.okgo.OkGo
import com.evredex.rentaccount.bean.InfoData
import com.evredex.rentaccount.bean.User
import com.evredex.rentaccount.mine.personal.PersonalCenterPresenter
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

class PersonalCenterInteractor(private val listener: PersonalCenterPresenter) {

    /**
     * Shared by both requests' callbacks, and each callback overwrites only its own group of
     * fields.
     */
    var user: User

    init {
        // start from the cached figures, so that one answer does not blank the other's
        user = MMKV.defaultMMKV().decodeParcelable("user_bean", User::class.java) ?: User()
    }

    fun getLoginUserInfo() {
        // The success callback writes straight into user.data, so it must exist before the request
        // is sent.
        if (user.data == null) {
            user.data = InfoData()
        }
        postSignedRequest("https://api.rental.example/v1/user/get_login_user_info")
    }

    fun getMemberAccountInfo() {
        if (user.data == null) {
            user.data = InfoData()
        }
        postSignedRequest("https://api.rental.example/v1/member_account/get_member_account_info")
    }

    private fun postSignedRequest(url: String) {
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // TreeMap keeps its keys sorted, so the map given to MD5Utils.sign always iterates
        // "timestamp" before "token".
        val map: TreeMap<String, String> = TreeMap()
        map["timestamp"] = timeStamp
        val userToken = MMKV.defaultMMKV().decodeString("user_token")
        map["token"] = userToken
        val sign = MD5Utils.sign(map)
        // Tagging with the presenter lets cancelTag(listener) below drop every in-flight request
        // of that presenter, including the sibling call.
        OkGo.post<User>(url)
            .tag(listener)
            .params("timestamp", timeStamp)
            .params("sign", sign)
            .params("token", MMKV.defaultMMKV().decodeString("user_token"))
            .execute(object : JsonCallback<User>(User::class.java) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<User>) {
                    val result: User = response.body()
                    // the server rejected the login token
                    if (result.code == "000014") {
                        listener.uselessToken()
                        OkGo.getInstance().cancelTag(listener)
                    } else if (result.code != "0") {
                        AppEyes.apiError(url, map, response)
                    } else {
                        // The url picks the fields to copy. For example, a get_login_user_info
                        // answer changes only avatarUrl and username, and the balances keep their
                        // cached or last fetched values.
                        when (url) {
                            "https://api.rental.example/v1/user/get_login_user_info" -> {
                                user.data.avatarUrl = result.data.avatarUrl
                                user.data.username = result.data.username
                            }
                            "https://api.rental.example/v1/member_account/get_member_account_info" -> {
                                user.data.availableBalance = result.data.availableBalance
                                user.data.todayOrderCnt = result.data.todayOrderCnt
                                user.data.usableAccountCnt = result.data.usableAccountCnt
                                user.data.fee = result.data.fee
                                user.data.freezeIncome = result.data.freezeIncome
                                user.data.limitCash = result.data.limitCash
                                user.data.totalIncome = result.data.totalIncome
                                user.data.feeRate = result.data.feeRate
                                user.data.feeTips = result.data.feeTips
                                user.data.income = result.data.income
                            }
                        }
                        // The presenter receives the merged user before it is written to MMKV.
                        listener.onSuccess(user)
                        MMKV.defaultMMKV().encode("user_bean", user)
                    }
                }

                // A transport failure leaves the cached user untouched.
                override fun onError(response: com.lzy.okgo.model.Response<User>) {
                    listener.onFailed()
                    AppEyes.apiError(url, map, response)
                }
            })
    }
}
