/*
 * Shows the splash layout, makes sure the permissions in Constants.SDCARD_PERMISSION are held,
 * then asks SplashPresenter for the ad image and waits for the navigateNextPage callback to choose
 * the next screen. Routing reads two MMKV keys: a non-blank "ad_url" leads to AdActivity;
 * otherwise a non-blank "user_token" leads to PersonalCenterActivity and a blank one to
 * LoginActivity.
 */
package com.evredex.rentaccount.welcome

import android.content.Intent
import android.os.Bundle
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.base.Constants
import com.evredex.rentaccount.login.AdActivity
import com.evredex.rentaccount.login.LoginActivity
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.tencent.mmkv.MMKV
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), SplashView, EasyPermissions.PermissionCallbacks {
    override fun navigateNextPage() {
        // The presenter can be started more than once, on every onResume and after a grant, so
        // once finish() has run later callbacks return instead of opening a second screen.
        if (isFinishing) return
        val imgUrl: String? = MMKV.defaultMMKV().decodeString("ad_url", "")
        val token: String? = MMKV.defaultMMKV().decodeString("user_token", "")
        if (imgUrl.isNullOrBlank()) {
            when {
                token.isNullOrBlank() -> {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                else -> startActivity(Intent(this, PersonalCenterActivity::class.java))
            }
        } else {
            startActivity(Intent(this, AdActivity::class.java))
        }
        // Finishing drops the splash from the back stack, so Back from the next screen does not
        // land here.
        finish()
    }

    lateinit var mPresenter: SplashPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activty_splash)
        mPresenter = SplashPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume so the flow also continues when the user returns from the system
        // settings screen after granting.
        if (EasyPermissions.hasPermissions(this, *Constants.SDCARD_PERMISSION)) {
            mPresenter.getAdImg()
        } else {
            // The request code 110 must match @AfterPermissionGranted on getAdImg, which
            // EasyPermissions invokes once every requested permission is granted.
            EasyPermissions.requestPermissions(this, getString(R.string.sdcard_rationale),
                    110, *Constants.SDCARD_PERMISSION)

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which dispatches it to the callbacks below and to
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Opens the app settings dialog only while at least one storage permission is still
        // missing.
        if (EasyPermissions.somePermissionDenied(this, *Constants.SDCARD_PERMISSION)) {
            AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("缺失权限可能导致应用工作不正常，打开设置页面修改应用权限。")
                    .build()
                    .show()
        }
    }

    @AfterPermissionGranted(110)
    fun getAdImg() {
        mPresenter.getAdImg()
    }


}
