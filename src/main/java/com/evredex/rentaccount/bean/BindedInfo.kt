package com.evredex.rentaccount.bean

/**
 * 绑定账号后的返回数据
 */
data class BindedInfo(
    val code: String,
    val data: BindData,
    val msg: String
)
