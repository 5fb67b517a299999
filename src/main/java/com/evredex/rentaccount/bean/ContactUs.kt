package com.evredex.rentaccount.bean

/**
 * 联系我们数据结构
 */
data class ContactUs(
    val icon: String,
    val title: String,
    val linkUrl: String,
    val value: String
)
