package com.evredex.rentaccount.mine.wallet

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.BalanceDetail
import com.evredex.rentaccount.bean.BalanceResult
import com.evredex.rentaccount.bean.InfoData
import com.evredex.rentaccount.bean.User
import com.evredex.rentaccount.mine.personal.PersonalCenterActivity
import com.evredex.rentaccount.mine.wallet.model.BalanceDetailInteractor
import com.evredex.rentaccount.mine.wallet.view.*
import com.evredex.rentaccount.view.TixianNoteDialog
import com.geetest.sdk.CaptchaDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class WalletTest : AppTestBase() {

    private fun cached() = kv.decodeParcelable("user_bean", User::class.java)?.data

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    private fun <T : Activity> next(type: Class<T>) = nextStarted()!!.let {
        assertEquals(type.name, it.component!!.className); start(type, it)
    }

    /** Home first (it caches the user's figures), then its wallet entry; waits for the bind info. */
    private fun wallet(ready: (InfoData) -> Boolean = { it.username == "租号小王" && it.limitCash != "0.00" }): MyWalletActivity {
        start(PersonalCenterActivity::class.java).also { waitUntil { cached()?.let(ready) == true } }.click(R.id.myWallet)
        return next(MyWalletActivity::class.java).also { w -> waitUntil { w.shown(R.id.alipayInfo) || w.shown(R.id.unbindNote) } }
    }

    @Test
    fun walletShowsFiguresAndBindInfoAndOpensWithdraw() {
        login()
        val w = wallet()
        assertEquals(listOf("1288.", "50 元", "5620.80元", "120.00元", "138****8000", "王*明"),
                listOf(R.id.moneyCnt, R.id.moneyMod, R.id.allIncome, R.id.frezzMoney, R.id.aliAccount, R.id.aliName).map { w.text(it) })
        assertFalse(w.shown(R.id.unbindNote))
        w.click(R.id.tixian)
        assertEquals(TixianActivity::class.java.name, nextStarted()!!.component!!.className)

        login("13900001111")
        val unbound = wallet { it.username == "用户1111" && it.limitCash != "0.00" }
        assertEquals("0.", unbound.text(R.id.moneyCnt))
        assertTrue(unbound.shown(R.id.unbindNote))
        assertFalse(unbound.shown(R.id.alipayInfo))
        val before = dialog()
        unbound.click(R.id.tixian)
        assertNull(nextStarted())
        assertSame(before, dialog())
    }

    @Test
    fun withdrawWithSmsCodeFreezesTheBalance() {
        login()
        wallet().click(R.id.tixian)
        val t = next(TixianActivity::class.java)
        assertEquals(listOf("138****8000", "1275.61", "12.89", "提现收取1%手续费，1-3个工作日到账"),
                listOf(R.id.account, R.id.money, R.id.fee, R.id.feeInfo).map { t.text(it) })
        t.click(R.id.tixian)
        val v = next(TixianVerifyActivity::class.java)
        assertEquals(SEEDED, v.text(R.id.phone))
        v.click(R.id.confirm)
        assertEquals("请输入验证码", toast())
        v.click(R.id.sendCode)
        waitUntil { dialog() is CaptchaDialog }
        dialog()!!.findViewById<View>(android.R.id.button1).performClick()
        waitUntil { toast() == "验证码已发送" }
        val code = v.findViewById<EditText>(R.id.code)
        code.setText("000000".takeIf { it != server.smsCode(SEEDED) } ?: "111111")
        v.click(R.id.confirm)
        waitUntil { toast() == "验证码错误" }
        code.setText(server.smsCode(SEEDED))
        v.click(R.id.confirm)
        waitUntil { v.isFinishing }
        assertEquals(TixianResultActivity::class.java.name, nextStarted()!!.component!!.className)

        val w = wallet { it.freezeIncome == "1408.50" }
        assertEquals("0.", w.text(R.id.moneyCnt))
        assertEquals("1408.50元", w.text(R.id.frezzMoney))
        w.click(R.id.tixian)
        assertNull(nextStarted())
        assertEquals("余额满 100.0 元才可提现", (dialog() as TixianNoteDialog).findViewById<TextView>(R.id.noteText).text)
    }

    @Test
    fun balanceDetailGroupsByDayAndLoadsMore() {
        login()
        wallet().click(R.id.walletDetail)
        val d = next(BalanceDetailActivity::class.java)
        val rv = d.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rv.findViewHolderForAdapterPosition(3) != null }
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        fun title(i: Int) = if (row(i).findViewById<View>(R.id.titleLayout).visibility == View.VISIBLE) text(i, R.id.title) else null
        fun day(i: Int) = text(i, R.id.time).take(10)
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals(listOf("出租收入", "+8.00"), listOf(text(0, R.id.statusDes), text(0, R.id.balance)))
        assertEquals(listOf(day(0), null, null, day(3)), (0..3).map { title(it) })
        assertNotEquals(day(0), day(3))
        rv.scrollToPosition(9)
        waitUntil { rv.adapter!!.itemCount == 13 }
        rv.scrollToPosition(12)
        waitUntil { noMoreData(d.findViewById(R.id.refreshLayout)) }
        assertNull(toast())
        assertEquals(listOf(day(10), day(11), day(12)), (10..12).map { title(it) })
        assertEquals(3, (10..12).map { day(it) }.distinct().size)
    }

    @Test
    fun dayTitlesAreRememberedAcrossPagesUntilPageOne() {
        login()
        val pages = ArrayList<List<BalanceResult>>()
        val interactor = BalanceDetailInteractor(object : OnRequestFinishListener<BalanceDetail> {
            override fun onSuccess(t: BalanceDetail) { pages += t.data.result }
            override fun onFailed() = fail()
        })
        fun load(page: Int) = pages.size.let { n -> interactor.loadData(page); waitUntil { pages.size > n }; pages.last() }
        fun titles(rows: List<BalanceResult>) = rows.filter { it.isTitle }.map { it.title }
        fun days(rows: List<BalanceResult>) = rows.map { it.time.take(10) }.distinct()
        val first = load(1)
        assertEquals(6, days(first).size)
        assertEquals(days(first), titles(first))
        val second = load(2)
        assertEquals(days(second), titles(second))
        assertEquals(emptyList<String>(), titles(load(2)))
        assertEquals(days(first), titles(load(1)))
    }

    @Test
    fun withdrawGateNeedsABalanceOfAtLeastTheLimit() {
        login()
        wallet()
        val user = cached()!!
        for ((balance, limit, allowed) in listOf(Triple("100.00", "100.00", true), Triple("99.99", "100.00", false), Triple("0.00", "0.00", false))) {
            kv.encode("user_bean", User(data = user.copy(availableBalance = balance, limitCash = limit)))
            val w = start(MyWalletActivity::class.java)
            waitUntil { w.shown(R.id.alipayInfo) }
            val before = dialog()
            w.click(R.id.tixian)
            assertEquals(balance, allowed, nextStarted() != null)
            assertEquals(balance, allowed, before === dialog())
        }
    }

    @Test
    fun offlineWalletRefusesWithdrawAndBalanceDetailRetries() {
        login()
        offline()
        val w = start(MyWalletActivity::class.java)
        waitUntil { w.shown(R.id.unbindNote) }
        w.click(R.id.tixian)
        assertNull(nextStarted())
        w.click(R.id.walletDetail)
        val d = next(BalanceDetailActivity::class.java)
        waitUntil { d.shown(R.id.nonNetWorkLayout) }
        online()
        d.click(R.id.retry)
        waitUntil { d.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 10 }
        assertFalse(d.shown(R.id.nonNetWorkLayout))
    }
}
