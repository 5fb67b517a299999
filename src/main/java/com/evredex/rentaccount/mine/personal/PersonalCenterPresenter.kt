/*
 * Runs the personal center requests for the view and handles their results. loadData sends the
 * user-info and member-account requests through PersonalCenterInteractor, which reports back here
 * as the listener. On success, the User's data goes to both view update methods; on failure, the
 * view redraws from the "user_bean" MMKV cache if one exists.
 */
package com.evredex.rentaccount.mine.personal

import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.User
import com.evredex.rentaccount.mine.personal.model.PersonalCenterInteractor
import com.evredex.rentaccount.mine.personal.model.XgPushInteractor
import com.tencent.mmkv.MMKV

class PersonalCenterPresenter(view: PersonalCenterView) : OnRequestFinishListener<User> {

    var mView: PersonalCenterView = view
    var mInteractor = PersonalCenterInteractor(this)
    /**
     * Construction throws unless the view is a PersonalCenterActivity.
     */
    var mXgInteractor = XgPushInteractor(mView as PersonalCenterActivity)

    fun loadData() {
        mInteractor.getLoginUserInfo()
        mInteractor.getMemberAccountInfo()
    }


    fun addDeviceToken(devicetoken: String) {
        mXgInteractor.addDeviceToken(devicetoken)
    }

    //登录失效
    fun uselessToken() {
        mView.uselessToken()
    }

    override fun onSuccess(t: User) {
        mView.updateAccountInfo(t.data)
        mView.updatePersonalInfo(t.data)
    }

    override fun onFailed() {
        val cacheUser = MMKV.defaultMMKV().decodeParcelable("user_bean", User::class.java)
        if (cacheUser != null) mView.loadCacheData(cacheUser.data)
    }
}
