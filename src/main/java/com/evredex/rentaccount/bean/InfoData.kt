package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 用户信息与账户信息
 */
@Parcelize
data class InfoData(
    var username: String = "",
    var avatarUrl: String = "",
    var availableBalance: String = "0.00",
    var todayOrderCnt: String = "0",
    var usableAccountCnt: String = "0",
    var fee: String = "0.00",
    var freezeIncome: String = "0.00",
    var limitCash: String = "0.00",
    var totalIncome: String = "0.00",
    var feeRate: String = "0",
    var feeTips: String = "",
    var income: String = "0.00",
    var account: String = "",
    var realName: String = ""
) : Parcelable
