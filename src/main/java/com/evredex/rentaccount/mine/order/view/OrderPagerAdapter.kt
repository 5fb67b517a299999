package com.evredex.rentaccount.mine.order.view

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class OrderPagerAdapter(
        fm: FragmentManager,
        context: Context,
        var fragmentList: List<Fragment>
) : FragmentPagerAdapter(fm) {

    /**
     * With four titles, fragmentList may hold at most four fragments, or getPageTitle indexes out
     * of range.
     */
    var titles = arrayOf("全部", "已完成", "租赁中","退款")

    var mContext: Context = context

    override fun getItem(position: Int): Fragment {
        // Returns the prebuilt fragments as they are.
        return fragmentList[position]
    }

    override fun getCount() = fragmentList.size

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }


}
