/*
 * Parcelable order-detail response wrapping an OrderDetailData payload with a code and message.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderDetail(
    val code: String,
    val `data`: OrderDetailData,
    val msg: String
) : Parcelable
