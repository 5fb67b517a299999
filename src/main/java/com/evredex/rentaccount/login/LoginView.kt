/*
 * Callbacks the login presenter calls with results; afterLogin does nothing by default.
 */
package com.evredex.rentaccount.login

import com.evredex.rentaccount.bean.LoginBean

interface LoginView{
    fun afterGetConfig(bean: LoginBean)
    fun afterSendCode(bean: LoginBean)
    fun onRequestFailed()
    fun afterLogin(bean: LoginBean){}
}
