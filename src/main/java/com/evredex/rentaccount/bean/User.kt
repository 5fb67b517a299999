/*
 * Parcelable user response. Every field has a default, so User() builds an empty one.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class User(
    val code: String = "",
    var data: InfoData = InfoData(),
    val msg: String = ""
) : Parcelable
