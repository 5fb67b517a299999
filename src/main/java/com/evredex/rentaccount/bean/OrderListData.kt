/*
 * Holds one page of order results, its page number, size and last-page flag.
 */
package com.evredex.rentaccount.bean

data class OrderListData(
    val isLastPage: Boolean,
    val page: Int,
    val pageSize: Int,
    val result: java.util.ArrayList<OrderListResult>
)
