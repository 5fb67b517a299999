/*
 * Pairs a code and message string with a PushBeanData payload.
 */
package com.evredex.rentaccount.bean

data class PushBean(
    val code: String,
    val data: PushBeanData,
    val msg: String
)
