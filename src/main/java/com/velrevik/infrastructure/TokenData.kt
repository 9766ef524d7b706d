/*
 * Value holder for a device's type, unit id and device id, each defaulted so any can be omitted.
 */
package com.velrevik.infrastructure

data class TokenData (
    val deviceType: Int = 0,
    val unitId: String = "",
    val deviceId: String = " "
)
