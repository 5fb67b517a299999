/*
 * Shows the About screen: it sets the header title, closes when the back icon is tapped, shows the
 * version from the app_version string with a leading "v", and logs a page view.
 */
package com.evredex.rentaccount.mine.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.utils.AppEyes

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_aboutus)

        val title: TextView = findViewById(R.id.top_title)
        val back = findViewById<ImageView>(R.id.back)
        val version = findViewById<TextView>(R.id.version)

        title.text = "关于我们"

        back.setOnClickListener { finish() }

        version.text = "v" + resources.getString(R.string.app_version)

        // Sits in onCreate, so the page view is logged again each time the activity is recreated,
        // for example after rotation.
        AppEyes.pageViewEvent(this, "关于我们页", "About")
    }
}
