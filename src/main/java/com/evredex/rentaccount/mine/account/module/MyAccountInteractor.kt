/*
 * Sends three signed POST requests for game accounts (a list page, a password change and a status
 * change) and hands each outcome to the presenter. Each method builds a TreeMap of its form
 * fields, adds a timestamp in seconds and the stored user token, and signs the map with
 * MD5Utils.sign. It then sends those same fields plus the sign. A response code other than "0", or
 * a request error, is reported to AppEyes along with the request's parameters, with the password
 * removed. Every request is tagged with the presenter, which OkGo lets callers use to cancel
 * requests as a group.
 */
package com.evredex.rentaccount.mine.account.module

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.bean.GameAccount
import com.evredex.rentaccount.mine.account.MyAccountPresenter
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.tencent.mmkv.MMKV

import java.util.TreeMap

/**
 * The presenter receives every result; the class holds no other state.
 */
class MyAccountInteractor(private val presenter: MyAccountPresenter<GameAccount>) {


    fun loadData(page: Int) {
        // The timestamp is in whole seconds, and the same string goes into both the signed map and
        // the request, so the sign covers the value that is actually sent.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // A TreeMap iterates its keys in sorted order; it must hold exactly the fields sent below,
        // apart from sign itself.
        val params = TreeMap<String, String>()
        params["timestamp"] = timestamp
        params["page"] = page.toString()
        // The token is read from MMKV under "user_token" here and again for the request, so both
        // reads must return the same value.
        params["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val sign = MD5Utils.sign(params)

        OkGo.post<GameAccount>("https://app.rental.example/v1/game_account/get_game_account_list")
                .tag(presenter)
                .params("timestamp", timestamp)
                .params("sign", sign)
                .params("page", page.toString())
                .params("token", MMKV.defaultMMKV().decodeString("user_token"))
                .execute(object : JsonCallback<GameAccount>(GameAccount::class.java) {
                    // A server code of "0" is success; any other code goes to presenter.onFailed
                    // and is reported together with the response.
                    override fun onSuccess(response: Response<GameAccount>) {
                        val gameAccount = response.body()
                        if (gameAccount.code != "0") {
                            presenter.onFailed()
                            AppEyes.apiError(
                                "https://app.rental.example/v1/game_account/get_game_account_list",
                                reportParams(params),
                                response
                            )
                        } else {
                            presenter.onSuccess(gameAccount)
                        }
                    }

                    // Request failures go to onNetWorkError, kept apart from the server-side
                    // failures handled in onSuccess.
                    override fun onError(response: Response<GameAccount>) {
                        presenter.onNetWorkError()
                        AppEyes.apiError(
                            "https://app.rental.example/v1/game_account/get_game_account_list",
                            reportParams(params),
                            response
                        )
                    }
                })
    }

    /**
     * newpwd is signed and sent as "password", but reportParams keeps it out of every error
     * report.
     */
    fun changePwd(id : String, newpwd : String){
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val params = TreeMap<String, String>()
        params["timestamp"] = timestamp
        params["password"] = newpwd
        params["gameAccountId"] = id
        params["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val sign = MD5Utils.sign(params)

        OkGo.post<GameAccount>("https://app.rental.example/v1/game_account/update_pwd")
                .tag(presenter)
                .params("timestamp", timestamp)
                .params("sign", sign)
                .params("password", newpwd)
                .params("gameAccountId", id)
                .params("token", MMKV.defaultMMKV().decodeString("user_token"))
                .execute(object : JsonCallback<GameAccount>(GameAccount::class.java) {
                    override fun onSuccess(response: Response<GameAccount>) {
                        val gameAccount = response.body()
                        if (gameAccount.code != "0") {
                            AppEyes.apiError(
                                "https://app.rental.example/v1/game_account/update_pwd",
                                reportParams(params),
                                response
                            )
                            // On a failed code, -1 is passed in place of data.status, together
                            // with the server's own code and msg.
                            presenter.afterChange(gameAccount.code,-1, gameAccount.msg)
                        } else {
                            // On success, the new status is taken from the response's data.status.
                            presenter.afterChange(gameAccount.code,gameAccount.data.status, gameAccount.msg)
                        }
                    }

                    override fun onError(response: Response<GameAccount>) {
                        // A request error always gives code "-1", status 0 and a fixed failure
                        // message.
                        presenter.afterChange("-1",0, "修改失败")
                        AppEyes.apiError(
                            "https://app.rental.example/v1/game_account/update_pwd",
                            reportParams(params),
                            response
                        )
                    }
                })
    }

    /**
     * Sends the given status code for one account and passes the resulting status to the
     * presenter's afterChange.
     */
    fun changeStatus(gameAccountId: String, status: Int) {
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val params = TreeMap<String, String>()
        params["timestamp"] = timestamp
        params["status"] = status.toString()
        params["gameAccountId"] = gameAccountId
        params["token"] = MMKV.defaultMMKV().decodeString("user_token")
        val sign = MD5Utils.sign(params)

        OkGo.post<GameAccount>("https://app.rental.example/v1/game_account/update_status")
                .tag(presenter)
                .params("timestamp", timestamp)
                .params("sign", sign)
                .params("status", status.toString())
                .params("gameAccountId", gameAccountId)
                .params("token", MMKV.defaultMMKV().decodeString("user_token"))
                .execute(object : JsonCallback<GameAccount>(GameAccount::class.java) {
                    override fun onSuccess(response: Response<GameAccount>) {
                        val gameAccount = response.body()
                        if (gameAccount.code != "0") {
                            // Unlike changePwd, a failed code reaches afterChange here as "-1"
                            // with status 0; only the server's msg is kept.
                            presenter.afterChange("-1",0, gameAccount.msg)
                            AppEyes.apiError(
                                "https://app.rental.example/v1/game_account/update_status",
                                reportParams(params),
                                response
                            )
                        } else {
                            presenter.afterChange(gameAccount.code,gameAccount.data.status, gameAccount.msg)
                        }
                    }

                    override fun onError(response: Response<GameAccount>) {
                        presenter.afterChange("-1",0, "修改失败")
                        AppEyes.apiError(
                            "https://app.rental.example/v1/game_account/update_status",
                            reportParams(params),
                            response
                        )
                    }
                })

    }

    /**
     * Copies the map so that removing "password" leaves the signed params held by the callback
     * unchanged; the list and status requests have no password key, so their copy equals the
     * input.
     */
    private fun reportParams(params: TreeMap<String, String>): TreeMap<String, String> {
        val copy = TreeMap(params)
        copy.remove("password")
        return copy
    }
}
