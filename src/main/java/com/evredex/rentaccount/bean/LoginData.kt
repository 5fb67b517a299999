/*
 * Parcelable payload nested in LoginBean; all five fields, token included, are plain Strings.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoginData(
    val challenge: String,
    val gt: String,
    val new_captcha: String,
    val success: String,
    val token: String
) : Parcelable
