/*
 * Installation check: getPackageInfo succeeds for an installed package and throws
 * NameNotFoundException otherwise, which gives false.
 */
package com.evredex.rentaccount.utils

import android.content.Context
import android.content.pm.PackageManager

object ApkUtils {

    fun isAvailable(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
