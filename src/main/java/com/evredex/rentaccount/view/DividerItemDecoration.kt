package com.evredex.rentaccount.view

import android.content.Context

/**
 * 列表分割线
 */
class DividerItemDecoration(context: Context?, orientation: Int) :
        android.support.v7.widget.DividerItemDecoration(context!!, orientation)
