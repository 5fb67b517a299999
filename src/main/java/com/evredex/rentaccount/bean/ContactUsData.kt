/*
 * Wraps the contact entries; result is nullable, so callers must handle a missing list.
 */
package com.evredex.rentaccount.bean

data class ContactUsData(
    val result: List<ContactUs>? // 联系我们
)
