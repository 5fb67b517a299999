/*
 * Sits between SplashActivity and SplashInteractor: it starts the ad fetch and answers both
 * success and failure by telling the view to navigate, never inspecting the result.
 */
package com.evredex.rentaccount.welcome

import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.AdBean

class SplashPresenter(view: SplashView) : OnRequestFinishListener<AdBean> {


    private val interactor = SplashInteractor(this)
    var mView: SplashView = view

    fun getAdImg() {
        interactor.getAdImg()
    }

    override fun onSuccess(bean: AdBean) {
        mView.navigateNextPage()
    }

    override fun onFailed() {
        mView.navigateNextPage()
    }

}
