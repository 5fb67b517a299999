/*
 * Shows an image whose URL is read from MMKV under "ad_url", then after 1.2 seconds opens the
 * login screen or the personal center, depending on whether the stored user token is empty, and
 * closes itself.
 */
package com.evredex.rentaccount.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.utils.ZuHaoImageLoader
import com.tencent.mmkv.MMKV

class AdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)
        val uri = MMKV.defaultMMKV().decodeString("ad_url")
        // Every "https" in the URL becomes "http" before the image loads.
        val replace = uri.replace("https", "http", false)
        ZuHaoImageLoader.displayImage(this, replace, findViewById<ImageView>(R.id.adImage))
        Handler().postDelayed({ openNextScreen() }, 1200L)
    }


    private fun openNextScreen() {
        // Skips navigation if the activity is already finishing when the delayed call runs.
        if (isFinishing) return
        if (TextUtils.isEmpty(MMKV.defaultMMKV().decodeString("user_token"))) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, PersonalCenterActivity::class.java))
        }
        finish()
    }
}
