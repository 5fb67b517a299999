/*
 * Immutable data class holding an order's display fields, including the numeric status and its
 * description text.
 */
package com.evredex.rentaccount.bean

data class OrderListResult(
	val areaService: String,
	val gameName: String,
	val iconImage: String,
	val orderNo: String,
	val roleName: String,
	val specification: String,
	val status: Int,
	val statusDes: String,
	val title: String,
	val totalPrice: String,
	val dot: Int
)
