/*
 * Parcelable envelope for a game account response holding a code, a GameAccountData payload and a
 * message; code and data can be reassigned.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GameAccount(
    var code: String,
    var `data`: GameAccountData,
    val msg: String
) : Parcelable
