/*
 * Refresh header that is a centered text view with 24 px top and bottom padding; it returns itself
 * as its view.
 */
package com.evredex.rentaccount.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * 下拉刷新头部
 */
class ZuhaoHeader(context: Context?) : TextView(context), RefreshHeader {

    init {
        text = "正在刷新..."
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
    }

    override fun getView(): View = this
}
