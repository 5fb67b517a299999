/*
 * Robolectric tests of the home screen. It shows the user's name and figures and caches the user
 * in MMKV under user_bean. It opens entries such as the wallet. It sends the user to login and
 * clears the token when the server refuses it. It offers optional or forced updates by version,
 * and registers a push device token whose registered flag drops when offline.
 */
package com.evredex.rentaccount.mine.personal

import android.app.AlertDialog
import android.content.DialogInterface
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.bean.AppVersion
import com.evredex.rentaccount.bean.User
import com.evredex.rentaccount.login.LoginActivity
import com.evredex.rentaccount.mine.wallet.view.MyWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PersonalCenterTest : AppTestBase() {

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Returns null when nothing is cached, which tells the tests whether a load wrote the cache or
     * a refusal cleared it.
     */
    private fun cached() = kv.decodeParcelable("user_bean", User::class.java)

    private fun loadedHome(): PersonalCenterActivity {
        login()
        val a = start(PersonalCenterActivity::class.java)
        // Home counts as ready only once the name, the balance and the cache are all in.
        waitUntil { a.text(R.id.userName) == "租号小王" && a.text(R.id.moneyAccount) == "1288.50" && cached() != null }
        return a
    }

    @Test
    fun showsUserAndFiguresOpensEntryAndLogsOutOnRejectedToken() {
        val a = loadedHome()
        assertEquals("2", a.text(R.id.rentingAccountNumbers))
        assertEquals("3", a.text(R.id.todayOrder))
        a.click(R.id.myWallet)
        assertEquals(MyWalletActivity::class.java.name, nextStarted()?.component?.className)
        kv.encode("user_token", "unknown")
        start(PersonalCenterActivity::class.java)
        waitUntil { toast() == "登录失效" }
        val next = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The login intent carries enableBackKey false, and the stored token is removed.
        assertFalse(next.getBooleanExtra("enableBackKey", true))
        assertNull(kv.decodeString("user_token"))
    }

    @Test
    fun offersOptionalUpdate() {
        val a = loadedHome()
        waitUntil { dialog() != null }
        // The update check offers an optional update, and its negative button dismisses it while
        // the screen stays open.
        assertTrue(shadowOf(dialog()).message.contains("新增提现进度提醒"))
        val cancel = dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("取消", cancel.text)
        cancel.performClick()
        waitUntil { !dialog()!!.isShowing }
        assertFalse(a.isFinishing)
    }

    @Test
    fun registersPushTokenAndRetriesWhenOffline() {
        loadedHome()
        val device = kv.decodeString("device_token")
        // The device token is 40 lowercase hex characters.
        assertTrue(device.matches(Regex("[0-9a-f]{40}")))
        waitUntil { kv.decodeBool("has_add_device_token", false) }
        offline()
        val again = start(PersonalCenterActivity::class.java)
        // Offline, the registered flag is cleared, while the device token and the shown balance
        // stay the same.
        waitUntil { !kv.decodeBool("has_add_device_token", true) }
        assertEquals(device, kv.decodeString("device_token"))
        assertEquals("1288.50", again.text(R.id.moneyAccount))
        online()
        kv.removeValuesForKeys(arrayOf("user_bean"))
        // The interactor is called directly after the cache is removed, to show that a reload
        // writes the cache again.
        again.mPresenter!!.mInteractor.getLoginUserInfo()
        waitUntil { cached() != null }
        assertEquals(listOf("1288.50", "1288.50"), listOf(again.text(R.id.moneyAccount), cached()!!.data.availableBalance))
    }

    @Test
    fun rejectedTokenKeepsShownFiguresAndWritesNoCache() {
        login()
        val c = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup()
        waitUntil { c.get().text(R.id.moneyAccount) == "1288.50" && cached() != null }
        kv.encode("user_token", "unknown")
        // Pausing and resuming fetches the user again, this time with the refused token.
        c.pause().resume()
        waitUntil { toast() == "登录失效" }
        // Runs any pending main-looper tasks so that a late change to the texts would show before
        // the checks.
        passTime(0)
        assertEquals("租号小王", c.get().text(R.id.userName))
        assertEquals("1288.50", c.get().text(R.id.moneyAccount))
        // The refusal removes the cached user, while the texts already shown remain.
        assertNull(cached())
    }

    @Test
    fun updateCheckIsSilentWhenCurrentAndForcedUpdateExits() {
        val a = loadedHome()
        waitUntil { dialog() != null }
        val optional = dialog()
        var answers = 0
        val view = object : UpdateAppView {
            override fun showUpdateDialog(data: AppVersion) {
                answers++
                a.showUpdateDialog(data)
            }
        }
        // For 1.2.0 the view is answered without a new dialog, so the latest dialog is still the
        // optional one.
        UpdateAppPresenter(view).loadData("1.2.0")
        waitUntil { answers == 1 }
        assertSame(optional, dialog())
        // For 0.9.0 the dialog's negative button reads "退出" and finishes the screen.
        UpdateAppPresenter(view).loadData("0.9.0")
        waitUntil { answers == 2 }
        val exit = dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("退出", exit.text)
        exit.performClick()
        waitUntil { a.isFinishing }
    }
}
