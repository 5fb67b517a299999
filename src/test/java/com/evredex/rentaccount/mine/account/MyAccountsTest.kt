/*
 * Robolectric tests of the logged-in user's account list. They cover paging in a refreshable list,
 * the error, retry and empty layouts, a password-change dialog, taking an account down, and how
 * each of twelve status values sets a row's text, buttons and visible layouts. Rows are bound into
 * fresh view holders so they can be read without scrolling. Actions are checked both on the row
 * itself and after a reload.
 */
package com.evredex.rentaccount.mine.account

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.mine.account.module.AccountAdapter
import com.evredex.rentaccount.mine.setting.CommonH5Activity
import com.evredex.rentaccount.mine.setting.ContactUsActivity
import com.evredex.rentaccount.view.ChangeGamePwd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MyAccountsTest : AppTestBase() {

    /**
     * The adapter is null until the first page arrives, so opening the screen waits for it.
     */
    private fun open() = start(MyAccountsActivity::class.java).also { a -> waitUntil { a.rv.adapter != null } }
    private val MyAccountsActivity.rv get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val MyAccountsActivity.count get() = rv.adapter!!.itemCount
    /**
     * Binds row i into a new holder on each call, so the text matches the adapter's current data
     * even for rows that are off screen.
     */
    private fun MyAccountsActivity.row(i: Int) = (rv.adapter as AccountAdapter).let { ad ->
        ad.createViewHolder(rv, 0).also { ad.bindViewHolder(it, i) }.itemView }
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Scrolling to the last row and running the looper for 20 ms sets off the load-more request.
     */
    private fun MyAccountsActivity.end() { rv.scrollToPosition(count - 1); passTime(20) }
    /**
     * The refresh listener sits in SwipeRefreshLayout's private mListener field, so reflection
     * reads it and calls onRefresh just as a swipe would.
     */
    private fun MyAccountsActivity.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(findViewById(R.id.refreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    private fun MyAccountsActivity.reload() {
        val old = rv.adapter
        pull()
        // A refresh installs a new adapter, so a different instance means the reload is done.
        waitUntil { rv.adapter !== old }
    }
    private fun MyAccountsActivity.noMoreData() = noMoreData(findViewById(R.id.refreshLayout))

    @Test
    fun pagesLoadMoreAndRefresh() {
        login()
        val a = open()
        // The seeded user has 10 rows on page one and 2 more on page two, 12 in all.
        assertEquals(10, a.count)
        a.row(0).let { assertEquals(listOf("王者荣耀", "V8 全英雄 68皮肤", "清风明月 · 安卓QQ区"),
                listOf(it.t(R.id.gameTitle), it.t(R.id.accountTitle), it.t(R.id.gameGroup))) }
        a.end()
        waitUntil { a.count == 12 }
        assertEquals("减刑下架", a.row(11).t(R.id.status))
        a.end()
        // Scrolling to the end again after row 12 marks the list as having no more pages.
        assertTrue(a.noMoreData())
        a.reload()
        assertEquals(10, a.count)
        // With a token the server refuses, load-more only toasts and keeps the 10 rows from the
        // reload.
        kv.encode("user_token", "rejected")
        a.end()
        waitUntil { toast() == "已无更多数据" }
        assertEquals(10, a.count)
        // After logging in again, returning to the end loads page two, so the earlier failure did
        // not stop paging.
        login()
        a.rv.scrollToPosition(0)
        passTime(20)
        a.end()
        waitUntil { a.count == 12 }
    }

    @Test
    fun errorRetryAndEmptyState() {
        login()
        offline()
        val a = start(MyAccountsActivity::class.java)
        waitUntil { a.shown(R.id.nonNetWorkLayout) }
        online()
        a.click(R.id.retry)
        waitUntil { a.rv.adapter != null }
        assertEquals(false, a.shown(R.id.nonNetWorkLayout))
        assertEquals(10, a.count)
        offline()
        // isRefreshing is set by hand so the test can see the failed pull clear it.
        val refresh = a.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply { isRefreshing = true }
        a.pull()
        waitUntil { a.shown(R.id.nonNetWorkLayout) }
        assertFalse(refresh.isRefreshing)
        online()
        // This phone owns no accounts, so the list shows its empty layout with an upload entry
        // that opens the H5 page.
        login("13912345678")
        val b = start(MyAccountsActivity::class.java)
        waitUntil { b.shown(R.id.emptyAccountLayout) }
        b.click(R.id.uploadAccount)
        val next = nextStarted()!!
        assertEquals(CommonH5Activity::class.java.name, next.component!!.className)
        assertEquals("https://hd.accounts.example/account/h5_account_info", next.getStringExtra("uri"))
    }

    @Test
    fun changePasswordTakesRentableAccountDown() {
        login()
        val a = open()
        // Row 3 is the rentable account, and its one-line password button opens the ChangeGamePwd
        // dialog.
        a.row(3).tap(R.id.changePwdOneLine)
        val d = ShadowDialog.getLatestDialog() as ChangeGamePwd
        // Confirming with an empty password only toasts and keeps the dialog open.
        d.findViewById<View>(R.id.confirmPwd).performClick()
        assertEquals("请输入新密码", toast())
        d.findViewById<EditText>(R.id.newPwd).setText("n3wPass")
        d.findViewById<View>(R.id.confirmPwd).performClick()
        waitUntil { toast() == "密码修改成功" }
        assertEquals(false, d.isShowing)
        // A successful change closes the dialog and updates the row's status at once, without a
        // reload.
        assertEquals("改密下架", a.row(3).t(R.id.statusOneLine))
        // The same dialog instance is reused for row 4, with its input cleared.
        a.row(4).tap(R.id.changePwdOneLine)
        assertTrue(d.isShowing)
        assertEquals("", d.findViewById<EditText>(R.id.newPwd).text.toString())
        // After a reload, the status from the server matches the one set locally.
        a.reload()
        assertEquals("改密下架", a.row(3).t(R.id.status))
    }

    @Test
    fun takeDownAndContactUs() {
        login()
        val a = open()
        a.row(3).let { assertEquals("下架", it.t(R.id.enableOneLine)); it.tap(R.id.enableOneLine) }
        waitUntil { toast() == "已下架" }
        // Once the account is taken down by hand, the row's button flips to the put-up label.
        a.row(3).let { assertEquals("手动下架", it.t(R.id.statusOneLine)); assertEquals("上架", it.t(R.id.enableOneLine)) }
        a.reload()
        assertEquals("手动下架", a.row(3).t(R.id.status))
        // Rows 1, 5 and 6 carry a contact-support button that opens ContactUsActivity.
        for (i in listOf(1, 5, 6)) {
            a.row(i).tap(R.id.enable)
            assertEquals(ContactUsActivity::class.java.name, nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun rowsFollowTheirStatus() {
        login()
        val a = open()
        a.end()
        waitUntil { a.count == 12 }
        // These are the expected status texts for rows 0 to 11. A "-" in buttons means that row's
        // button label is not compared.
        val texts = "待审核 审核不通过 取消审核 待出租 出租中 管理员下架 封号下架 改密下架 解封下架 定时下架 手动下架 减刑下架".split(" ")
        val buttons = "取消审核 联系客服 提交审核 下架 - 联系客服 联系客服 - 上架 上架 上架 -".split(" ")
        // statusLayout, statusLayoutNoMsg, clickLayout, enable, enableOneLine, changePwdOneLine
        val shown = "011111 101111 011111 011111 000111 101111 101111 101001 101111 011111 011111 100100".split(" ")
        val ids = listOf(R.id.statusLayout, R.id.statusLayoutNoMsg, R.id.clickLayout, R.id.enable, R.id.enableOneLine, R.id.changePwdOneLine)
        // Turns the six ids' visibility into a 0/1 string. For example, row 4 gives 000111, so
        // only enable, enableOneLine and changePwdOneLine are visible.
        fun vis(r: View) = ids.joinToString("") { if (r.findViewById<View>(it).visibility == View.VISIBLE) "1" else "0" }
        val ad = a.rv.adapter as AccountAdapter
        // One holder, first bound to row 11, is rebound to every row, so any visibility left over
        // from an earlier binding shows up as a mismatch.
        val reused = ad.createViewHolder(a.rv, 0).also { ad.bindViewHolder(it, 11) }
        for (i in 0..11) {
            val r = a.row(i)
            assertEquals(texts[i], r.t(R.id.status))
            assertEquals(texts[i], r.t(R.id.statusOneLine))
            // enable and enableOneLine must carry the same label, checked as the two joined
            // together.
            if (buttons[i] != "-") assertEquals(buttons[i] + buttons[i], r.t(R.id.enable) + r.t(R.id.enableOneLine))
            assertEquals("row $i", shown[i], vis(r))
            ad.bindViewHolder(reused, i)
            assertEquals("reused for row $i", shown[i], vis(reused.itemView))
        }
        // the enable button's action moves the account on the server: 1 -> 3, 3 -> 1, 9/10/11 -> 4
        for ((i, to) in listOf(0 to "取消审核", 2 to "待审核", 8 to "待出租", 9 to "待出租", 10 to "待出租")) {
            a.row(i).tap(R.id.enable)
            waitUntil { a.row(i).t(R.id.status) == to }
        }
        // Only the latest toast is visible here, which comes from the final put-up action.
        assertEquals("已上架", toast())
        offline()
        // Neither a failed request nor a refused token changes row 3; each one only toasts its own
        // message.
        a.row(3).tap(R.id.enable)
        waitUntil { toast() == "修改失败" }
        online()
        kv.encode("user_token", "rejected")
        a.row(3).tap(R.id.enable)
        waitUntil { toast() == "登录失效" }
        assertEquals("待出租", a.row(3).t(R.id.status))
    }
}
