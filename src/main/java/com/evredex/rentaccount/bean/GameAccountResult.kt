/*
 * Parcelable entry for one game account; remindMsg and status are mutable, and because data-class
 * equality includes them, changing either also changes equals and hashCode.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GameAccountResult(
    val areaService: String,
    val gameAccountId: String,
    val gameName: String,
    val iconImage: String,
    var remindMsg: String,
    val roleName: String,
    var status: Int,
    val title: String
) : Parcelable
