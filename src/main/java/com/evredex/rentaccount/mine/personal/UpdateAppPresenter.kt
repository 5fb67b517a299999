/*
 * Sends the version string through UpdateAppInteractor and passes each successful AppVersion reply
 * to the view.
 */
package com.evredex.rentaccount.mine.personal

import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.AppVersion
import com.evredex.rentaccount.mine.personal.model.UpdateAppInteractor

class UpdateAppPresenter(view: UpdateAppView) : OnRequestFinishListener<AppVersion> {

    var mView: UpdateAppView = view
    var mInteractor = UpdateAppInteractor(this)

    fun loadData(version: String) {
        mInteractor.request(version)
    }

    override fun onSuccess(data: AppVersion) {
        mView.showUpdateDialog(data)
    }

    /**
     * A failed check shows nothing, so the screen acts as if no update exists.
     */
    override fun onFailed() {
    }
}
