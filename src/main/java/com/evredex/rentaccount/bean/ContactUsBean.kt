/*
 * Holds one contact response: a code string, a ContactUsData payload and a message.
 */
package com.evredex.rentaccount.bean

data class ContactUsBean(
    var code: String,
    val `data`: ContactUsData,
    val msg: String
)
