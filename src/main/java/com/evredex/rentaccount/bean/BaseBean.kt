/*
 * Response with only a code and a message; the withdrawal request treats code "0" as success.
 */
package com.evredex.rentaccount.bean

data class BaseBean(
    val code: String,
    val msg: String
)
