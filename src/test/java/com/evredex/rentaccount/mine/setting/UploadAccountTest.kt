package com.evredex.rentaccount.mine.setting

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.view.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UploadAccountTest : AppTestBase() {

    @Test
    fun publishPageGetsPickedFiles() {
        val a = start(UploadAccountActivity::class.java)
        val web = a.findViewById<X5WebView>(R.id.commonWebView).view as WebView
        assertEquals("发布账号", a.text(R.id.top_title))
        assertEquals("https://hd.accounts.example/account/h5_account_info", shadowOf(web).lastLoadedUrl)
        var got: Array<Uri>? = null
        val choose = { shadowOf(web).webChromeClient.onShowFileChooser(web, { got = it }, null)
            shadowOf(a).nextStartedActivityForResult }
        val pick = choose()
        assertEquals(120, pick.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uris = listOf("content://media/external/images/1", "content://media/external/images/2").map(Uri::parse)
        val data = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data)
        assertEquals(uris, got!!.toList())
        shadowOf(a).receiveResult(choose().intent, Activity.RESULT_CANCELED, null)
        assertNull(got)
        assertTrue(a.webViewClient!!.shouldOverrideUrlLoading(a.findViewById(R.id.commonWebView), "intent:#Intent;SEL;component=com.evredex.rentaccount/.login.LoginActivity;end"))
        assertNull(nextStarted()!!.selector)
        shadowOf(app).checkActivities(true)
        assertTrue(a.webViewClient!!.shouldOverrideUrlLoading(a.findViewById(R.id.commonWebView), "weixin://dl/chat"))
    }
}
