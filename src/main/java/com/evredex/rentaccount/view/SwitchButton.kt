package com.evredex.rentaccount.view

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet

/**
 * 消息推送开关
 */
class SwitchButton(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs)
