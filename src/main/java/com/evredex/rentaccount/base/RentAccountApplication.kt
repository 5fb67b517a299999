/*
 * Application that initializes MMKV at process start, before any activity reads stored values.
 */
package com.evredex.rentaccount.base

import android.app.Application
import com.tencent.mmkv.MMKV

class RentAccountApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }
}
