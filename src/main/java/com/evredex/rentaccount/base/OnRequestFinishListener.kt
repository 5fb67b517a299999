/*
 * Result callback: onSuccess receives the value, and onFailed carries nothing.
 */
package com.evredex.rentaccount.base

interface OnRequestFinishListener<in T> {
    fun onSuccess(t: T)
    fun onFailed()
}
