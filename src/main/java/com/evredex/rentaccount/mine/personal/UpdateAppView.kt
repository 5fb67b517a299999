/*
 * Receives the result of the app version check from UpdateAppPresenter.
 */
package com.evredex.rentaccount.mine.personal

import com.evredex.rentaccount.bean.AppVersion

interface UpdateAppView {
    fun showUpdateDialog(data: AppVersion)
}
