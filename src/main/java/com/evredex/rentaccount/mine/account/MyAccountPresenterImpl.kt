/*
 * Passes view requests to MyAccountInteractor, which is built with this presenter as its listener.
 * It forwards list results, item changes and network errors back to the AccountView.
 */
package com.evredex.rentaccount.mine.account

import com.evredex.rentaccount.bean.GameAccount
import com.evredex.rentaccount.mine.account.module.MyAccountInteractor

class MyAccountPresenterImpl(view: AccountView) : MyAccountPresenter<GameAccount> {

    var mView: AccountView = view
    var mInteractor: MyAccountInteractor = MyAccountInteractor(this)

    override fun onNetWorkError() {
        this.mView.showErrorView()
    }

    override fun changeStatus(id: String, value: Int) {
        mInteractor.changeStatus(id, value)
    }

    fun loadData(page: Int) {
        mInteractor.loadData(page)
    }

    override fun changePwd(id: String, newpwd: String) {
        mInteractor.changePwd(id, newpwd)
    }

    override fun afterChange(code: String, status: Int, msg: String) {
        mView.updateSingleItem(code, status, msg)
    }

    override fun onSuccess(t: GameAccount) {
        // Marking the last page requires the view to be a MyAccountsActivity, since setLastPage is
        // reached only through that cast.
        if (t.data.isLastPage) {
            (mView as MyAccountsActivity).setLastPage(t.data.isLastPage)
        }
        mView.updateDataList(t.data.result)
    }

    override fun onFailed() {
        // A failed load reaches the view as a null list rather than through showErrorView.
        mView.updateDataList(null)
    }

}
