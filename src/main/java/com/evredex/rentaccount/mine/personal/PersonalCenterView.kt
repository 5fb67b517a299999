/*
 * Callbacks the personal center presenter uses to draw user data, load the cache, handle an
 * invalid token and forward device tokens, plus clicks.
 */
package com.evredex.rentaccount.mine.personal

import android.view.View

import com.evredex.rentaccount.bean.InfoData

interface PersonalCenterView : View.OnClickListener {
    //更新昵称头像数据
    fun updatePersonalInfo(user: InfoData)

    //更新账户信息（余额，今日订单数等）
    fun updateAccountInfo(user: InfoData)

    //网络获取失败时，进行缓存数据加载
    fun loadCacheData(user: InfoData)

    fun uselessToken()

    fun addDeviceToken(devicetoken: String?)
}
