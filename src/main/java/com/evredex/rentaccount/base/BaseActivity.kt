/*
 * Base for the app's activities: it implements the BaseView progress calls with a single reused
 * ProgressDialog and adds a short-toast helper.
 */
package com.evredex.rentaccount.base

import android.app.ProgressDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

open class BaseActivity : AppCompatActivity(), BaseView {

    private var progressDialog: ProgressDialog? = null

    override fun showProgress() {
        // The dialog is built on the first call only, and later calls show that same instance
        // again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply { setMessage("加载中...") }
        }
        progressDialog!!.show()
    }

    override fun hideProgress() {
        // after onDestroy the window has gone, and dismissing its dialog would throw
        if (!isDestroyed) progressDialog?.dismiss()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
