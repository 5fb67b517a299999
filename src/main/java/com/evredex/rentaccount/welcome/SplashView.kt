/*
 * Callback the presenter uses to tell the splash screen to move on.
 */
package com.evredex.rentaccount.welcome

import com.evredex.rentaccount.base.BaseView

interface SplashView : BaseView {

    fun navigateNextPage()
}
