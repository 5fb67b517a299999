/*
 * Builds the orders screen: four OrderFragment pages, for types 0 to 3, sit in a ViewPager linked
 * to a TabLayout, under a title bar whose back button finishes the activity. The tab listener
 * methods are empty, so switching pages relies on the pager link alone.
 */
package com.evredex.rentaccount.mine.order.view

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.utils.AppEyes

class MyOrdersActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        val topTitle = findViewById<TextView>(R.id.top_title)
        topTitle.text = "我的订单"
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)

        // List position is the page index, and each index equals the type given to newInstance.
        val adapterList = mutableListOf<OrderFragment>()
        adapterList.add(OrderFragment.newInstance(0))
        adapterList.add(OrderFragment.newInstance(1))
        adapterList.add(OrderFragment.newInstance(2))
        adapterList.add(OrderFragment.newInstance(3))

        findViewById<ViewPager>(R.id.viewPager).adapter = OrderPagerAdapter(supportFragmentManager,
            this, adapterList)
        // With four pages, a limit of 3 keeps every fragment alive beside the visible one, so
        // switching tabs does not recreate them.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        // Links the tabs and pages so that selecting a tab moves the pager and swiping the pager
        // moves the tab selection.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // Records a page view event for this screen.
        AppEyes.pageViewEvent(this, "我的订单页", "Order")
    }
}
