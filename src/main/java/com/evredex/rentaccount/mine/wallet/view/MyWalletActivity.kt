/*
 * Shows the wallet screen. The balance, total income and frozen income come from the User cached
 * in MMKV under "user_bean", while the Alipay binding state is fetched from the server on each
 * create. onCreate fills in the balance, hides both the bind note and the account block, then
 * calls loadBindInfo. Its callback shows one of those two views and writes the bound account back
 * into the cached User. The withdraw button reads the bind note's visibility, so what it does
 * depends on whether that response has arrived. It then checks the balance against the cash limit
 * before opening TixianActivity.
 */
package com.evredex.rentaccount.mine.wallet.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.BindedInfo
import com.evredex.rentaccount.bean.User
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.MD5Utils
import com.evredex.rentaccount.utils.http.JsonCallback
import com.evredex.rentaccount.view.TixianNoteDialog
import com.tencent.mmkv.MMKV
import java.util.TreeMap

class MyWalletActivity : BaseActivity() {

    /**
     * Read once when the activity is constructed, falling back to an empty User() when nothing is
     * cached; if data is null, the balance block in onCreate is skipped.
     */
    private var user = MMKV.defaultMMKV()
            .decodeParcelable("user_bean", User::class.java) ?: User()

    /**
     * When a running instance receives a new intent, only the balance text is reset to zero;
     * nothing is reloaded from MMKV or the server here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        findViewById<TextView>(R.id.moneyCnt)
                .text = "0."
        findViewById<TextView>(R.id.moneyMod)
                .text = "0 元"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mywallet)

        findViewById<TextView>(R.id.top_title).text = "我的钱包"
        // Back opens the personal center instead of finishing this screen.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            PersonalCenterActivity.open(this@MyWalletActivity)
        }

        user.run {
            if (data != null) {
                val balance = data.availableBalance
                // Splits on the decimal point so the integer and fractional parts go to separate
                // views: "12.50" shows "12." and "50 元", while "100", or any string without
                // exactly one dot, is shown whole in moneyCnt.
                val moneys = balance.split(".")
                if (moneys.size == 2) {
                    findViewById<TextView>(R.id.moneyCnt).text = String.format("%s.", moneys[0])
                    findViewById<TextView>(R.id.moneyMod).text = String.format("%s 元", moneys[1])
                } else {
                    findViewById<TextView>(R.id.moneyCnt).text = String.format("%s ", balance)
                }
                findViewById<TextView>(R.id.allIncome).text = user.data.totalIncome + "元"
                findViewById<TextView>(R.id.frezzMoney).text = user.data.freezeIncome + "元"
            }
        }
        findViewById<TextView>(R.id.walletDetail).setOnClickListener {
            startActivity(Intent(this@MyWalletActivity, BalanceDetailActivity::class.java))
        }

        findViewById<TextView>(R.id.tixian).setOnClickListener {
            // The note becomes VISIBLE only after loadBindInfo reports no binding or fails; before
            // the response arrives it is GONE, so a tap goes straight to the balance check.
            if (findViewById<TextView>(R.id.unbindNote).visibility == View.VISIBLE) {
                //未绑定时抖动提示
                ObjectAnimator.ofFloat(findViewById<TextView>(R.id.unbindNote), "translationX", 0f, 60f, -60f, 0f).apply {
                    duration = 300
                }.start()
            } else {
                // Withdrawal needs a positive balance that is at least limitCash: balance "5.00"
                // with limit "10" opens the dialog showing "10.0", while balance "10" passes on to
                // TixianActivity.
                if (!(user.data.availableBalance.toDouble() > 0) || !(user.data.availableBalance.toDouble() >=
                        user.data.limitCash.toDouble())) {
                    TixianNoteDialog(this, R.style.dialog, "${user.data.limitCash.toDouble()}").show()
                } else {
                    TixianActivity.open(this@MyWalletActivity)
                }
            }
        }

        AppEyes.pageViewEvent(this, "我的钱包页", "Wallet")

        // Both start hidden so neither the bound account nor the unbound note shows until the bind
        // request answers.
        findViewById<TextView>(R.id.unbindNote).visibility = View.GONE
        findViewById<LinearLayout>(R.id.alipayInfo).visibility = View.GONE
        loadBindInfo()
    }

    private fun loadBindInfo() {
        showProgress()
        // Unix seconds; the same stamp goes into the signed map and the request parameters so the
        // two match.
        val stamp = (System.currentTimeMillis() / 1000).toString()
        // TreeMap keeps keys sorted, so the signed parameters come in a fixed order (timestamp,
        // then token) regardless of insertion order.
        val map = TreeMap<String, String>().apply {
            put("timestamp", stamp)
            put("token", MMKV.defaultMMKV().decodeString("user_token"))
        }
        val sign = MD5Utils.sign(map)
        // The tag lets OkGo find or cancel the requests belonging to this activity.
        OkGo.post<BindedInfo>("https://app.rentapp.example/v1/member_account/bind_info")
                .tag(this)
                .params("timestamp", stamp)
                .params("sign", sign)
                .params("token", MMKV.defaultMMKV().decodeString("user_token"))
                .execute(object : JsonCallback<BindedInfo>(BindedInfo::class.java) {

                    override fun onSuccess(response: Response<BindedInfo>) {
                        hideProgress()
                        val bindinfo = response.body()
                        // Only code "0" with status 1 counts as bound; any other status, any other
                        // code, or a network error shows the unbind note and hides the account
                        // block.
                        if (bindinfo.code == "0") {
                            if (bindinfo.data.status == 1) {
                                findViewById<LinearLayout>(R.id.alipayInfo).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.unbindNote).visibility = View.GONE
                                findViewById<TextView>(R.id.aliAccount).text = bindinfo.data.account
                                findViewById<TextView>(R.id.aliName).text = bindinfo.data.userName
                                // Copies the bound account and name into the cached User, which is
                                // saved below, so TixianActivity, when it rereads "user_bean",
                                // shows this account.
                                user.data.account = bindinfo.data.account
                                user.data.realName = bindinfo.data.userName
                                // Only the note's text is set here; its visibility stays GONE in
                                // this branch.
                                bindinfo.data.message?.run {
                                    if (isNotBlank()) {
                                        findViewById<TextView>(R.id.unbindNote).text = this
                                    }
                                }
                                MMKV.defaultMMKV().encode("user_bean", user)
                            } else {
                                findViewById<LinearLayout>(R.id.alipayInfo).visibility = View.GONE
                                findViewById<TextView>(R.id.unbindNote).visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.alipayInfo).visibility = View.GONE
                            findViewById<TextView>(R.id.unbindNote).visibility = View.VISIBLE

                            // Logs the endpoint together with the signed parameters and the
                            // response.
                            AppEyes.apiError("https://app.rentapp.example/v1/member_account/bind_info", map, response)
                        }
                    }

                    override fun onError(response: Response<BindedInfo>) {
                        findViewById<TextView>(R.id.unbindNote).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.alipayInfo).visibility = View.GONE
                        hideProgress()
                        AppEyes.apiError("https://app.rentapp.example/v1/member_account/bind_info", map, response)
                    }

                })
    }

    companion object {
        /**
         * Starts a new wallet screen from any activity; TixianResultActivity uses this to come
         * back here.
         */
        fun open(activity: Activity) {
            val intent = Intent(activity, MyWalletActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
