/*
 * Parcelable login response pairing a code and message with its LoginData.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoginBean(
    val code: String,
    val msg: String,
    val data: LoginData
) : Parcelable
