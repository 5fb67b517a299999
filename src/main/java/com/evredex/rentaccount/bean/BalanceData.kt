/*
 * One parcelable page of balance records, with page number, page size and last-page flag.
 */
package com.evredex.rentaccount.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BalanceData(
    val isLastPage: Boolean,
    val page: Int,
    val pageSize: Int,
    val result: ArrayList<BalanceResult>
): Parcelable
