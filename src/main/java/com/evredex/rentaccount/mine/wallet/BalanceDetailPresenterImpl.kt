/*
 * Connects the balance detail screen to the interactor. The view asks for a page, and the
 * interactor reports back through this listener. Results, failures and network errors are then
 * turned into view updates.
 */
package com.evredex.rentaccount.mine.wallet

import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.BalanceDetail
import com.evredex.rentaccount.mine.wallet.model.BalanceDetailInteractor
import com.evredex.rentaccount.mine.wallet.view.BalanceDetailActivity
import com.evredex.rentaccount.mine.wallet.view.BalanceDetailView

class BalanceDetailPresenterImpl : OnRequestFinishListener<BalanceDetail> {

    var mView:BalanceDetailView
    var interactor: BalanceDetailInteractor

    constructor(view:BalanceDetailView){
        mView = view
        interactor = BalanceDetailInteractor(this)
    }

    fun loadData(page: Int){
        //加载数据
        interactor.loadData(page)
    }

    override fun onSuccess(data: BalanceDetail) {
        // Only a true last-page flag is passed on, so this code never clears the view's flag.
        if (data.data.isLastPage) {
            (mView as BalanceDetailActivity).setLastPage(data.data.isLastPage)
        }
        mView.updateDataList(data.data.result)
    }

    override fun onFailed() {
        mView.updateDataList(null)
    }

    fun onNetWorkError(){
        mView.showErrorView()
    }
}
