/*
 * Contract for screens that can show and hide a progress indicator.
 */
package com.evredex.rentaccount.base

interface BaseView {
    fun showProgress()
    fun hideProgress()
}
