/*
 * Password dialog. Confirm rejects a blank entry with a toast and otherwise passes the text to the
 * owner's changePwd. onStart empties the field each time the dialog is shown.
 */
package com.evredex.rentaccount.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evredex.rentaccount.R
import com.evredex.rentaccount.mine.account.AccountView

/**
 * 修改游戏账号密码弹窗
 */
class ChangeGamePwd(private val owner: Context, theme: Int) : Dialog(owner, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_pwd)
        // The owner context must implement AccountView, or confirming throws ClassCastException.
        findViewById<Button>(R.id.confirmPwd).setOnClickListener {
            val pwd = findViewById<EditText>(R.id.newPwd).text.toString()
            // Rejects entries of spaces only; a non-blank entry is passed untrimmed.
            if (pwd.isBlank()) {
                Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show()
            } else {
                (owner as AccountView).changePwd(pwd)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<EditText>(R.id.newPwd).text.clear()
    }
}
