/*
 * Wraps one page of order list data with a response code and message.
 */
package com.evredex.rentaccount.bean

data class OrderListBean(
    val code: String,
    val data: OrderListData,
    val msg: String
)
