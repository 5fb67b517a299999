/*
 * Declares the calls an order-list screen accepts from its presenter.
 */
package com.evredex.rentaccount.mine.order.view

import com.evredex.rentaccount.base.BaseView
import com.evredex.rentaccount.bean.OrderListResult

interface OrderListView : BaseView{
    fun loadData(page:Int)
    fun showErrorView()
    fun updateDataList(result:ArrayList<OrderListResult>?)
}
