/*
 * Mobile check: exactly 11 digits, starting with 1 and a second digit from 3 to 9. Null fails.
 */
package com.evredex.rentaccount.utils

object RegexUtils {

    private val MOBILE_EXACT = Regex("^1[3-9]\\d{9}$")

    fun isMobileExact(input: String?): Boolean = input != null && MOBILE_EXACT.matches(input)
}
