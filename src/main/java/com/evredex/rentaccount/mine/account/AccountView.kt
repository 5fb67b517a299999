/*
 * Screen contract for the game-account list: paged loading, list refresh (also called with null),
 * an error view, single-item status updates and password-change actions.
 */
package com.evredex.rentaccount.mine.account

import com.evredex.rentaccount.base.BaseView
import com.evredex.rentaccount.bean.GameAccountResult

interface AccountView : BaseView {

    fun loadData(page: Int)

    /**
     * 更新UI
     */
    fun updateDataList(result: ArrayList<GameAccountResult>?)

    /**
     * 显示错误信息
     */
    fun showErrorView()

    fun updateSingleItem(code: String, newStatus: Int, msg: String)

    fun showChangePwdDialog(bean: GameAccountResult)

    fun changeGameAccountStatus(bean: GameAccountResult, status: Int)

    fun changePwd(pwd: String)
}
