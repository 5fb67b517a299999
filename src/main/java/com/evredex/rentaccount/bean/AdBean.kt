/*
 * Ad response envelope with a status code, a message and the nested image data.
 */
package com.evredex.rentaccount.bean

data class AdBean(
    val code: String,
    val data: AdData,
    val msg: String
)
