/*
 * Robolectric tests of the orders screen and order detail. There are four tabs, each an
 * OrderFragment with its own list, error, retry and empty layouts and its own paging. Tapping a
 * row opens the detail by order number. The detail shows refund fields or a contact-support entry
 * depending on the order, and it closes itself for an unknown number.
 */
package com.evredex.rentaccount.mine.order

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evredex.rentaccount.AppTestBase
import com.evredex.rentaccount.R
import com.evredex.rentaccount.mine.order.module.OrderListAdapter
import com.evredex.rentaccount.mine.order.view.MyOrdersActivity
import com.evredex.rentaccount.mine.order.view.OrderDetailActivity
import com.evredex.rentaccount.mine.order.view.OrderFragment
import com.evredex.rentaccount.mine.order.view.OrderPagerAdapter
import com.evredex.rentaccount.mine.setting.ContactUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.time.LocalDate

class MyOrdersTest : AppTestBase() {

    /**
     * Reads the four fragments from the pager's adapter by position, 0 to 3.
     */
    private fun MyOrdersActivity.tabs() = (findViewById<ViewPager>(R.id.viewPager).adapter as OrderPagerAdapter)
            .let { ad -> (0..3).map { ad.getItem(it) as OrderFragment } }
    private fun OrderFragment.v(id: Int) = view!!.findViewById<View>(id)
    private val OrderFragment.rv get() = v(R.id.recyclerView) as RecyclerView
    private fun OrderFragment.count() = rv.adapter?.itemCount
    private fun OrderFragment.shown(id: Int) = v(id).visibility == View.VISIBLE
    private fun OrderFragment.row(i: Int) = (rv.adapter as OrderListAdapter).let { ad ->
        ad.createViewHolder(rv, 0).also { ad.bindViewHolder(it, i) }.itemView }
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun detail(no: String) = start(OrderDetailActivity::class.java,
            android.content.Intent(app, OrderDetailActivity::class.java).putExtra("orderNumber", no))

    @Test
    fun fourTabsListTheirOrdersAfterRetry() {
        login()
        offline()
        val a = start(MyOrdersActivity::class.java)
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        assertEquals("全部 已完成 租赁中 退款", (0..3).joinToString(" ") { tabs.getTabAt(it)!!.text.toString() })
        val f = a.tabs()
        // Offline, every tab must show its own error layout, not only the tab that is visible.
        waitUntil { f.all { it.view != null && it.shown(R.id.nonNetWorkLayout) } }
        online()
        // Each tab loads on its own, so retry is pressed on all four.
        f.forEach { it.v(R.id.retry).performClick() }
        waitUntil { f.all { it.count() != null } }
        // The first page holds 10 orders on the all tab, then 7, 2 and 3 on the other tabs.
        assertEquals(listOf(10, 7, 2, 3), f.map { it.count() })
        assertEquals("已完成 租赁中 退款成功", (1..3).joinToString(" ") { f[it].row(0).t(R.id.statusDes) })
        val r = f[3].row(0)
        assertEquals(listOf("英雄联盟", "钻石段位 120皮肤", "暗影之拳 · 艾欧尼亚", "5.00元", "数量 : 1小时"),
                listOf(R.id.gameTitle, R.id.shopGameName, R.id.sellDesc, R.id.priceAndNum, R.id.orderCnt).map { r.t(it) })
        // Tapping a row opens the detail with that order's number as the orderNumber extra.
        r.performClick()
        val next = nextStarted()!!
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals("ZH2003", next.getStringExtra("orderNumber"))
        // A second screen loads page two on every tab and is destroyed before the answers arrive.
        // The sleep and the looper run then deliver those answers, and the test passes only if
        // nothing throws.
        val left = Robolectric.buildActivity(MyOrdersActivity::class.java).setup()
        waitUntil { left.get().tabs().all { it.view != null && it.count() != null } }
        left.get().tabs().forEach { it.loadData(2) }
        left.pause().stop().destroy()
        Thread.sleep(1000)
        passTime(100)
    }

    @Test
    fun emptyTabsAndLastPage() {
        // A phone with no orders leaves all four tabs on their empty layout.
        login("13912345678")
        val e = start(MyOrdersActivity::class.java).tabs()
        waitUntil { e.all { it.view != null && it.shown(R.id.emptyLayout) } }
        login()
        val all = start(MyOrdersActivity::class.java).tabs()[0]
        waitUntil { all.count() == 10 }
        // Reaching row 10 loads page two, giving 12 rows. Reaching the last row then sets the
        // no-more-data flag and adds nothing.
        all.rv.scrollToPosition(9); passTime(20)
        waitUntil { all.count() == 12 }
        all.rv.scrollToPosition(11); passTime(20)
        assertTrue(noMoreData(all.v(R.id.refreshLayout)))
        assertEquals(12, all.count())
    }

    @Test
    fun orderDetailShowsRefundOrContactUs() {
        login()
        val d = detail("ZH2003")
        waitUntil { d.text(R.id.orderNumber) == "ZH2003" }
        // The create time is expected on today's date, so the text is built from LocalDate.now().
        assertEquals(listOf("退款成功", "退款已原路退回", "钻石段位 120皮肤", "暗影之拳 · 艾欧尼亚", "英雄联盟", "1小时", "5.00",
                "${LocalDate.now()} 08:01:10", "全额退款", "账号无法登录", "同意退款", "5.00"),
                listOf(R.id.status, R.id.statusInfo, R.id.accountNote, R.id.accountInfo, R.id.gameName, R.id.price,
                        R.id.orderCost, R.id.createTime, R.id.refundType, R.id.refundReason, R.id.refundResult,
                        R.id.refundMoney).map { d.text(it) })
        assertTrue(d.shown(R.id.refundUpLayout) && !d.shown(R.id.contactUsLayout))
        // ZH2001 has no refund, so both the refund block and the status note stay hidden.
        val p = detail("ZH2001")
        waitUntil { p.text(R.id.orderNumber) == "ZH2001" }
        assertTrue(!p.shown(R.id.refundLayout) && !p.shown(R.id.statusInfo))
        // ZH1992 offers contact support instead of the refund block.
        val c = detail("ZH1992")
        waitUntil { c.text(R.id.orderNumber) == "ZH1992" }
        assertTrue(c.shown(R.id.contactUsLayout) && !c.shown(R.id.refundUpLayout))
        c.click(R.id.contactUs)
        assertEquals(ContactUsActivity::class.java.name, nextStarted()!!.component!!.className)
        // An unknown order number makes the page toast and finish.
        val n = detail("ZH0000")
        waitUntil { n.isFinishing }
        assertEquals("订单详情不存在", toast())
    }
}
