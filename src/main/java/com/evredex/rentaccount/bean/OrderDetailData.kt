package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 订单详情
 */
@Parcelize
data class OrderDetailData(
    val areaService: String,
    val beginTime: String,
    val createTime: String,
    val endTime: String,
    val gameName: String,
    val iconImage: String,
    val orderNo: String,
    val payTime: String,
    val refundPrice: String,
    val refundReason: String,
    val refundResult: String,
    val refundTime: String,
    val refundType: String,
    val roleName: String,
    val specification: String,
    val status: Int,
    val statusDes: String,
    val title: String,
    val totalPrice: String,
    val statusSubDes: String
) : Parcelable
