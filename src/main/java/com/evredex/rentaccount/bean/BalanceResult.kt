/*
 * Parcelable balance record; unlike the read-only fields, title, fee and isTitle can be reassigned
 * after creation.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BalanceResult(
    val balance: String,
    val status: Int,
    val statusDes: String,
    val time: String,
    var title: String,
    var fee: String,
    var isTitle:Boolean
) :Parcelable
