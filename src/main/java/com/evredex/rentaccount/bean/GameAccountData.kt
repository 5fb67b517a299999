/*
 * Parcelable page of game accounts with the paging fields page, pageSize and isLastPage, a status
 * number and the result entries.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GameAccountData(
    val isLastPage: Boolean,
    val page: Int,
    val pageSize: Int,
    val status: Int,
    val result: ArrayList<GameAccountResult>
) : Parcelable
