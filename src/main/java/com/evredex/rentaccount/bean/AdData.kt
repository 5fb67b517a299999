/*
 * Payload of the ad response, which holds only the image reference.
 */
package com.evredex.rentaccount.bean

data class AdData(
    val image: String
)
