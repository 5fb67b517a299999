/*
 * Connects an order list view to OrderInteractor for one order type: loadData asks the interactor
 * for a page, and the interactor answers through onSuccess, onFailed or showErrorView, each of
 * which forwards the outcome to the view.
 */
package com.evredex.rentaccount.mine.order

import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.OrderListBean
import com.evredex.rentaccount.mine.order.module.OrderInteractor
import com.evredex.rentaccount.mine.order.view.OrderFragment
import com.evredex.rentaccount.mine.order.view.OrderListView

class OrderPresenter(view: OrderListView, type: Int) : OnRequestFinishListener<OrderListBean> {

    var mView: OrderListView
    var mInteractor: OrderInteractor
    var mType: Int = 0

    init {
        mView = view
        mInteractor = OrderInteractor(this)
        mType = type
    }

    /**
     * The last-page flag reaches the fragment before the rows are handed over; a page that is not
     * last leaves the flag untouched.
     */
    override fun onSuccess(t: OrderListBean) {
        if (t.data.isLastPage) {
            (mView as OrderFragment).setLastPage(t.data.isLastPage)
        }
        mView.updateDataList(t.data.result)
    }

    override fun onFailed() {
        // The view gets a null list whenever the server answered with a non-zero code.
        mView.updateDataList(null)
    }

    fun loadData(page: Int) {
        mInteractor.loadData(page, mType)
    }

    fun showErrorView() {
        mView.showErrorView()
    }
}
