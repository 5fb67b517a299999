/*
 * Forwards login requests to LoginInteractor and routes its single success callback to the
 * matching LoginView method. Each request method sets type before calling the interactor, and
 * onSuccess uses type to pick the handler. If a new request starts before an earlier one answers,
 * the earlier result goes to the newer request's handler. Failures always go to onRequestFailed.
 */
package com.evredex.rentaccount.login

import com.evredex.rentaccount.base.OnRequestFinishListener
import com.evredex.rentaccount.bean.LoginBean
import com.evredex.rentaccount.login.module.LoginInteractor
import org.json.JSONException

class LoginPresenterImpl(view: LoginView) : OnRequestFinishListener<LoginBean> {

    var type = "get"

    var mView = view
    /**
     * The presenter passes itself as the listener, so the interactor's results return through
     * onSuccess and onFailed.
     */
    var mInteractor = LoginInteractor(this)

    fun getGeetestConfig(devicetoken: String){
        type = "get"
        mInteractor.getGeetestConfig(devicetoken)
    }

    //获取登录短信验证码
    @Throws(JSONException::class)
    fun sendLoginMobileCode(devicetoken: String, mobile: String, result: String) {
        type = "send"
        mInteractor.sendLoginMobileCode(devicetoken, mobile, result)
    }

    //手机号登录
    fun login(mobile:String,code:String){
        type = "login"
        mInteractor.login(mobile,code)
    }

    override fun onSuccess(t: LoginBean) {
        when(type){
            "get" -> mView.afterGetConfig(t)
            "send" -> mView.afterSendCode(t)
            "login" -> mView.afterLogin(t)
        }
    }

    override fun onFailed() {
        mView.onRequestFailed()
    }
}
