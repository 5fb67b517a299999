/*
 * Plain, non-parcelable account-binding record carried in the data field of BindedInfo.
 */
package com.evredex.rentaccount.bean

data class BindData(
    val account: String,
    val accountType: Int,
    val message: String,
    val status: Int,
    val userName: String
)
