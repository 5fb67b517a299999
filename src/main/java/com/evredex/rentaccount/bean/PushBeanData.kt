/*
 * Holds one integer, isMessage, carried as the PushBean payload.
 */
package com.evredex.rentaccount.bean

data class PushBeanData(
	val isMessage: Int
)
