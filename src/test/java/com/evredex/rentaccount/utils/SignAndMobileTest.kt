package com.evredex.rentaccount.utils

import com.evredex.rentaccount.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.MessageDigest
import java.util.TreeMap

class SignAndMobileTest : AppTestBase() {

    @Test
    fun signSkipsEmptyNullAndSignAndIgnoresInsertionOrder() {
        val text = "mobile=$SEEDED&timestamp=1700000000&key=rentaccount-app"
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        val full = TreeMap<String, String>()
        full["token"] = ""
        full["timestamp"] = "1700000000"
        full["sign"] = "old"
        full["mobile"] = SEEDED
        @Suppress("UNCHECKED_CAST")
        (full as MutableMap<String, String?>)["devicetoken"] = null
        assertEquals(md5, MD5Utils.sign(full))
        assertEquals(md5, MD5Utils.sign(TreeMap(linkedMapOf("mobile" to SEEDED, "timestamp" to "1700000000"))))
    }

    @Test
    fun mobileIsElevenDigitsFrom13To19() {
        assertTrue(RegexUtils.isMobileExact("19912345678"))
        for (bad in listOf("12800138000", "1380013800", "138001380001", null)) {
            assertFalse(bad, RegexUtils.isMobileExact(bad))
        }
    }
}
