/*
 * Response with a code and a message, plus version data that may be null.
 */
package com.evredex.rentaccount.bean

data class AppVersion(
    val code: String,
    val data: AppVersionData?,
    val msg: String
)
