/*
 * Robolectric tests for the entry flow. The ad splash moves on to login or home after a delay,
 * depending on whether a token is stored. SMS login rejects a bad phone number, passes a captcha,
 * counts down, and survives a failed request before it succeeds. The H5 login page's JavaScript
 * bridge stores a token only once the login URL has finished loading.
 */
package com.evredex.rentaccount.login

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.view.X5WebView
import com.geetest.sdk.CaptchaDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTestBase() {

    private val home = PersonalCenterActivity::class.java.name
    /**
     * Consumes the next started intent, so each call returns a different start, or null when
     * nothing more was started.
     */
    private fun next() = nextStarted()?.component?.className

    @Test
    fun adGoesOnToLoginOrHome() {
        kv.encode("ad_url", "https://img.rentapp.example/ad/first_screen.jpg")
        val ad = start(AdActivity::class.java)
        // Advancing the main looper by 1200 ms is enough for the splash to move on and finish
        // itself.
        passTime(1200)
        assertEquals(LoginActivity::class.java.name, next())
        assertTrue(ad.isFinishing)
        // With a stored token, the same splash goes to home instead of login.
        login()
        start(AdActivity::class.java)
        passTime(1200)
        assertEquals(home, next())
        // A splash that is finished before its delay runs out starts nothing.
        start(AdActivity::class.java).finish()
        passTime(1200)
        assertNull(next())
    }

    @Test
    fun logsInByPhoneAndSmsCode() {
        val a = start(LoginActivity::class.java)
        val phone = a.findViewById<EditText>(R.id.phone)
        phone.setText("12800138000")
        // A number the app rejects must only toast, and must not open a captcha dialog.
        a.click(R.id.sendCode)
        assertEquals("请输入正确的手机号", toast())
        assertNull(ShadowDialog.getLatestDialog())
        phone.setText(SEEDED)
        a.click(R.id.sendCode)
        waitUntil { ShadowDialog.getLatestDialog() is CaptchaDialog }
        // button1 is the dialog's positive button, and pressing it completes the captcha step so
        // the code is sent.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitUntil { toast() == "验证码已发送" }
        // After sending, the button shows a countdown and stays disabled.
        assertTrue(a.text(R.id.sendCode).endsWith("秒后重发"))
        assertFalse(a.findViewById<View>(R.id.sendCode).isEnabled)
        a.click(R.id.login)
        assertEquals("请输入手机号和验证码", toast())
        a.findViewById<EditText>(R.id.code).setText(server.smsCode(SEEDED))
        // Offline, login must toast the failure and hide the progress dialog again before the
        // retry online.
        offline()
        a.click(R.id.login)
        waitUntil { toast() == "请求失败，请稍后重试" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        online()
        a.click(R.id.login)
        waitUntil { a.isFinishing }
        assertEquals(home, next())
        assertEquals(SEEDED, kv.decodeString("user_phone"))
        // Home then loads the profile with the token that login just saved.
        val h = start(PersonalCenterActivity::class.java)
        waitUntil { h.text(R.id.userName) == "租号小王" }
    }

    @Test
    fun h5BridgeSavesTokenOnlyOnTheLoginPage() {
        val loginUrl = "https://app.accountrent.example/v1/visitor/h5/login"
        val a = start(LoginByH5Activity::class.java)
        val web = a.findViewById<X5WebView>(R.id.loginWebView).view as WebView
        val shadow = shadowOf(web)
        assertEquals(loginUrl, shadow.lastLoadedUrl)
        val bridge = shadow.getJavascriptInterface("loginResult") as LoginByH5Activity.Message
        val token = server.tokenFor(SEEDED)
        // After a page start on another host, a posted token is neither stored nor followed by
        // navigation.
        shadow.webViewClient.onPageStarted(web, "https://other.example/v1/visitor/h5/login", null)
        bridge.postMessage("{\"token\":\"$token\"}")
        assertNull(kv.decodeString("user_token"))
        assertNull(nextStarted())
        shadow.webViewClient.onPageFinished(web, loginUrl)
        // The empty token is posted from a worker thread, as a web view would do it, and the
        // failure toast appears once the main looper runs.
        Thread { bridge.postMessage("{\"token\":\"\"}") }.run { start(); join() }
        waitUntil { toast() == "登录失败" }
        bridge.postMessage("{\"token\":\"$token\"}")
        assertEquals(token, kv.decodeString("user_token"))
        assertEquals(home, next())
        assertTrue(a.isFinishing)
        // checkActivities(true) makes any start with no resolvable activity throw, so returning
        // true here means the unhandled scheme link was consumed without a crash.
        shadowOf(app).checkActivities(true)
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(web, "weixin://dl/chat"))
    }
}
