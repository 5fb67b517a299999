/*
 * Shows the withdrawal confirmation screen, filled from the User cached in MMKV under "user_bean"
 * with the bound account, amount, fee tips and fee, then sends the user on to
 * TixianVerifyActivity.
 */
package com.evredex.rentaccount.mine.wallet.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.User
import com.tencent.mmkv.MMKV

class TixianActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tixian)
        findViewById<TextView>(R.id.top_title).text = "提现"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // Reread from MMKV rather than passed in the intent, so the account reflects what
        // MyWalletActivity saved after loading the bind info.
        MMKV.defaultMMKV().decodeParcelable("user_bean", User::class.java).apply {
            findViewById<TextView>(R.id.account).text = data.account
            findViewById<TextView>(R.id.money).text = data.income
            findViewById<TextView>(R.id.feeInfo).text = data.feeTips
            findViewById<TextView>(R.id.fee).text = data.fee
        }
        // Verification happens on the next screen; nothing is submitted from here.
        findViewById<TextView>(R.id.tixian).setOnClickListener {
            TixianVerifyActivity.open(this@TixianActivity)
        }
    }

    companion object {

        /**
         * 我的钱包那里直接点击提现
         */
        fun open(activity: Activity) {
            val intent = Intent(activity, TixianActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
