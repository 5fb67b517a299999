package com.evredex.rentaccount.welcome

import android.content.pm.PackageManager
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.base.Constants
import com.evredex.rentaccount.login.AdActivity
import com.evredex.rentaccount.login.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SplashActivityTest : AppTestBase() {

    @Test
    fun asksForStorageThenOpensLoginAndOnceLoggedInTheAd() {
        val denied = start(SplashActivity::class.java)
        assertArrayEquals(Constants.SDCARD_PERMISSION, shadowOf(denied).lastRequestedPermission.requestedPermissions)
        passTime(1500)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()?.action)
        shadowOf(app).grantPermissions(*Constants.SDCARD_PERMISSION)
        start(SplashActivity::class.java)
        passTime(1200)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        login()
        start(SplashActivity::class.java)
        waitUntil { kv.decodeString("ad_url") == "https://img.rentapp.example/ad/first_screen.jpg" }
        passTime(1200)
        assertEquals(AdActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun deniedStorageOffersSettingsAndAGrantOpensOneScreen() {
        val perms = Constants.SDCARD_PERMISSION
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        c.get().onRequestPermissionsResult(110, perms, IntArray(perms.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        shadowOf(app).grantPermissions(*perms)
        c.get().onRequestPermissionsResult(110, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED })
        c.pause().resume()
        passTime(1200)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()?.action)
    }
}
