/*
 * What the balance detail screen offers: requesting a page, showing it, and showing a network
 * error.
 */
package com.evredex.rentaccount.mine.wallet.view

import com.evredex.rentaccount.base.BaseView
import com.evredex.rentaccount.bean.BalanceResult

interface BalanceDetailView:BaseView {
    fun updateDataList(result: ArrayList<BalanceResult>?)
    fun loadData(page: Int)
    fun showErrorView()
}
