/*
 * Presenter contract that also receives interactor results as an OnRequestFinishListener, with
 * callbacks for status and password changes.
 */
package com.evredex.rentaccount.mine.account

import com.evredex.rentaccount.base.OnRequestFinishListener

interface MyAccountPresenter<in T> : OnRequestFinishListener<T> {

    fun afterChange(code: String, status: Int, msg: String)

    fun changePwd(id: String, newpwd: String)

    fun onNetWorkError()

    fun changeStatus(id: String, value: Int)
}
