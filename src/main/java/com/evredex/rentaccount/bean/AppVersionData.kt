/*
 * Update-check payload with two integer flags, the update text and an app URL.
 */
package com.evredex.rentaccount.bean

data class AppVersionData(
    val isUpdate: Int,
    val isForceUpdate: Int,
    val updateContent: String,
    val appUrl: String
)
