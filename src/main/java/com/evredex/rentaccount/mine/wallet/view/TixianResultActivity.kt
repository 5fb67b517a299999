/*
 * Shows the withdrawal result with a blank title; the activity is its own click listener, so both
 * back and the button open a new MyWalletActivity.
 */
package com.evredex.rentaccount.mine.wallet.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity

class TixianResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Ignores which view was clicked: both registered views lead to the wallet, and this screen is
     * not finished.
     */
    override fun onClick(v: View?) {
        MyWalletActivity.open(this@TixianResultActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tixian_result)
        findViewById<TextView>(R.id.top_title).text = ""
        findViewById<ImageView>(R.id.back).setOnClickListener(this@TixianResultActivity)
        findViewById<TextView>(R.id.tixian).setOnClickListener(this@TixianResultActivity)
    }

    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, TixianResultActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
