/*
 * Notice dialog that embeds the limit string as given. For example, "50" shows 余额满 50 元才可提现. The
 * button only dismisses it.
 */
package com.evredex.rentaccount.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.evredex.rentaccount.R

/**
 * 提现金额未达到最低限额时的提示
 */
class TixianNoteDialog(context: Context, theme: Int, private val limit: String) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tixian_note)
        findViewById<TextView>(R.id.noteText).text = "余额满 $limit 元才可提现"
        findViewById<Button>(R.id.knowBtn).setOnClickListener { dismiss() }
    }
}
