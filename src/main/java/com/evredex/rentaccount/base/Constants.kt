/*
 * Permission groups that are requested together: storage read and write, and phone calling.
 */
package com.evredex.rentaccount.base

import android.Manifest

object Constants {
    val SDCARD_PERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val CALL_PERMISSION = arrayOf(Manifest.permission.CALL_PHONE)
}
