/*
 * Robolectric tests of the pages reached from home and settings. The contact page offers phone and
 * chat entries, with the call permission flow. The about page shows the version. The settings page
 * clears the cache, keeps the push switch and logs out. The common H5 page is fed by extras or by
 * a deep link, and its web client routes same-site, intent and scheme links.
 */
package com.evredex.rentaccount.mine.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.login.LoginActivity
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.push.XGPush
import com.evredex.rentaccount.view.SwitchButton
import com.evredex.rentaccount.view.X5WebView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingsTest : AppTestBase() {

    /** Home, logged in as the seeded user, until its figures are in; then the entry [id]. */
    private fun <T : Activity> open(id: Int, type: Class<T>): T {
        login()
        start(PersonalCenterActivity::class.java).apply { waitUntil { text(R.id.moneyAccount) == "1288.50" } }.click(id)
        // The entry's intent is checked for the expected class, then replayed to start that page.
        return nextStarted()!!.let { assertEquals(type.name, it.component!!.className); start(type, it) }
    }

    /**
     * The wait ends only when a dialog exists and is hidden; while there is no dialog yet, it
     * keeps waiting.
     */
    private fun progressDone() = waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }

    @Test
    fun contactUsShowsServiceAndCallsOrOpensQq() {
        val c = open(R.id.contactUs, ContactUsActivity::class.java)
        waitUntil { c.text(R.id.phoneNumber) == "400-123-4567" }
        assertEquals("800123456", c.text(R.id.qqText))
        c.click(R.id.qqLayout)
        // Without the chat package installed, the row toasts and starts nothing.
        assertEquals("您还没有安装QQ", toast())
        assertNull(nextStarted())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        c.click(R.id.qqLayout)
        nextStarted()!!.run {
            assertEquals(CommonH5Activity::class.java.name, component!!.className)
            assertEquals("https://wpa.rentapp.example/msgrd?v=3&uin=800123456&site=qq&menu=yes", getStringExtra("uri"))
            assertEquals("QQ客服", getStringExtra("TITLE"))
        }
        c.click(R.id.phoneLayout)
        // Without the permission, tapping the phone row first asks for CALL_PHONE.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()!!.action)
        assertArrayEquals(arrayOf(Manifest.permission.CALL_PHONE), shadowOf(c).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Request code 112 with a grant result makes the page place the call.
        c.onRequestPermissionsResult(112, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_CALL, nextStarted()!!.action)
        // Once the permission is granted, a tap calls at once, using tel: and the shown number.
        c.click(R.id.phoneLayout)
        nextStarted()!!.run {
            assertEquals(Intent.ACTION_CALL, action)
            assertEquals(Uri.parse("tel:400-123-4567"), data)
        }
    }

    @Test
    fun aboutShowsTheVersion() {
        assertEquals("v1.0.0", open(R.id.aboutUs, AboutUsActivity::class.java).text(R.id.version))
    }

    @Test
    fun settingsClearCacheKeepPushSwitchAndLogOut() {
        // Initialises push before any settings page reads the push switch.
        XGPush.getInstance().initPush(app)
        login()
        start(SettingActivity::class.java).click(R.id.back)
        // 2048 bytes under cacheDir/pic should read as 2.0xKB, with the last digit left free for
        // other cache contents.
        File(app.cacheDir, "pic").writeBytes(ByteArray(2048))
        val s = open(R.id.setting, SettingActivity::class.java)
        assertTrue(s.text(R.id.cacheSize).matches(Regex("2\\.0\\dKB")))
        val switch = { a: Activity -> a.findViewById<SwitchButton>(R.id.switch_button) }
        waitUntil { switch(s).isChecked }
        s.click(R.id.cacheLayout)
        assertEquals("0B", s.text(R.id.cacheSize))
        assertEquals("清除缓存成功", toast())
        // Turning the switch off and then leaving keeps that choice, so a new settings page starts
        // with it off.
        switch(s).performClick()
        s.click(R.id.back)
        assertTrue(s.isFinishing)
        // The next page opens only after the latest dialog has hidden again.
        progressDone()
        val again = start(SettingActivity::class.java)
        progressDone()
        assertFalse(switch(again).isChecked)

        // The token is saved before logout clears it. Putting it back must then be refused, which
        // shows logout also ended it on the server.
        val token = kv.decodeString("user_token")
        again.click(R.id.logout)
        waitUntil { again.isFinishing }
        nextStarted()!!.run {
            assertEquals(LoginActivity::class.java.name, component!!.className)
            assertFalse(getBooleanExtra("enableBackKey", true))
        }
        assertNull(kv.decodeString("user_token"))
        kv.encode("user_token", token)
        start(PersonalCenterActivity::class.java)
        waitUntil { toast() == "登录失效" }
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun commonH5ShowsTitleAndLoadsUri() {
        val page = "https://h5.rentapp.example/notice"
        fun h5(intent: Intent) = start(CommonH5Activity::class.java, intent.setClass(app, CommonH5Activity::class.java))
        fun loaded(a: Activity) = shadowOf(a.findViewById<X5WebView>(R.id.commonWebView).view as WebView).lastLoadedUrl
        fun refresh(a: Activity) = a.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled
        // refresh false disables pull-to-refresh, while the deep-link form leaves it enabled.
        val a = h5(Intent().putExtra("uri", page).putExtra("TITLE", "公告").putExtra("refresh", false))
        assertEquals(listOf("公告", page, false), listOf(a.text(R.id.top_title), loaded(a), refresh(a)))
        // The deep-link form carries uri and title as encoded query parameters.
        val b = h5(Intent(Intent.ACTION_VIEW, Uri.parse("rentaccount://h5?uri=" + Uri.encode(page) + "&title=" + Uri.encode("活动"))))
        assertEquals(listOf("活动", page, true), listOf(b.text(R.id.top_title), loaded(b), refresh(b)))
        // Without a uri, the page finishes at once.
        assertTrue(h5(Intent().putExtra("TITLE", "空")).isFinishing)
    }

    @Test
    fun settingsWithARejectedTokenLogsOut() {
        XGPush.getInstance().initPush(app)
        kv.encode("user_token", "rejected")
        val s = start(SettingActivity::class.java)
        waitUntil { s.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(kv.decodeString("user_token"))
    }

    @Test
    fun contactUsOfflineRetries() {
        login()
        offline()
        val c = start(ContactUsActivity::class.java)
        waitUntil { c.shown(R.id.nonNetWorkLayout) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        // A real touch at the row's window position goes to whatever view covers that spot. With
        // the error layout shown, nothing starts.
        val xy = IntArray(2).also { c.findViewById<View>(R.id.qqLayout).getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            c.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 5f, xy[1] + 5f, 0))
        passTime(100)
        assertNull(nextStarted())
        online()
        c.click(R.id.retry)
        waitUntil { c.text(R.id.qqText) == "800123456" }
        assertFalse(c.shown(R.id.nonNetWorkLayout))
    }

    @Test
    fun h5LinksStayInThePageOrLeaveWithoutAComponent() {
        val a = start(CommonH5Activity::class.java, Intent(app, CommonH5Activity::class.java).putExtra("uri", "https://h5.rentapp.example/a"))
        val web = a.findViewById<X5WebView>(R.id.commonWebView)
        // A same-site link is loaded in the web view and reported as handled.
        assertTrue(a.webViewClient!!.shouldOverrideUrlLoading(web, "https://h5.rentapp.example/b"))
        assertEquals("https://h5.rentapp.example/b", shadowOf(web.view as WebView).lastLoadedUrl)
        // An intent link is parsed with its component dropped, so only the scheme picks the
        // target.
        assertTrue(a.webViewClient!!.shouldOverrideUrlLoading(web,
                "intent://x#Intent;scheme=weixin;component=com.evredex.rentaccount/.login.LoginActivity;end"))
        nextStarted()!!.run {
            assertEquals("weixin", scheme)
            assertNull(component)
        }
        // A bare scheme link with no activity to handle it is still consumed without a crash.
        shadowOf(app).checkActivities(true)
        assertTrue(a.webViewClient!!.shouldOverrideUrlLoading(web, "weixin://dl/chat"))
    }
}
