/*
 * Parcelable response wrapper that pairs a code and message with one BalanceData page.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BalanceDetail(
    val code: String,
    val data: BalanceData,
    val msg: String
):Parcelable
