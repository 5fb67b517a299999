package com.evredex.rentaccount

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rentserver.RentServer
import java.time.Duration

/** Each test runs the app against a fresh server stand-in on a loopback port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var server: RentServer
    val app get() = RuntimeEnvironment.getApplication()
    val kv: MMKV get() = MMKV.defaultMMKV()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port. online() must run after this, because it reads
        // that port.
        server = RentServer.start(0)
        online()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Logs a phone in on the server and keeps its token as the app does. */
    fun login(phone: String = SEEDED): String {
        val token = server.tokenFor(phone)
        // These are the same MMKV keys the app reads, so screens started afterwards see a
        // logged-in user.
        kv.encode("user_token", token)
        kv.encode("user_phone", phone)
        return token
    }

    /** Points the app at a closed port, so that its requests fail. */
    fun offline() {
        // Port 1 on loopback is used as a closed port, so requests fail on connect.
        System.setProperty("okgo.baseUrl", "http://127.0.0.1:1")
    }

    /** Points the app at this test's server stand-in again. */
    fun online() {
        System.setProperty("okgo.baseUrl", "http://127.0.0.1:${server.port()}")
    }

    /** Lets the main looper run until [done] holds, as network answers come in. */
    fun waitUntil(done: () -> Boolean) {
        // The limit is ten seconds of wall time, not looper time, because answers arrive on real
        // threads.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Idling delivers the callbacks that network threads posted, and the sleep between
            // polls gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
            Robolectric.buildActivity(type, intent).setup().get()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Whether a list's SmartRefreshLayout was told that it has no more pages. */
    fun noMoreData(layout: View) = SmartRefreshLayout::class.java.getDeclaredField("noMoreData")
            .apply { isAccessible = true }.get(layout) as Boolean

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    companion object {
        const val SEEDED = "13800138000"
    }
}
