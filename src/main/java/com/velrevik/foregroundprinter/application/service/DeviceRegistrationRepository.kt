/*
 * Holds the device's registration token and publishes it as a StateFlow. register passes the
 * address, port, token and negotiation flag to ConnectionProvider, tags Crashlytics with the ids
 * parsed from the provider's token, and then pushes the token to the flow. revoke logs the device
 * out, revokes the provider's token and empties the flow. The printer-type getters parse the
 * flow's current value each time they are read.
 */
package com.velrevik.foregroundprinter.application.service

import com.velrevik.infrastructure.JwtTokenUtil
import com.velrevik.infrastructure.api.AuthenticationService
import com.velrevik.infrastructure.api.ConnectionProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class DeviceRegistrationRepository(
    private val connectionProvider: ConnectionProvider,
    private val authenticationService: AuthenticationService,
) {
    companion object {
        private const val LabelPrinter = 0
        private const val ShelfLifePrinter = 1

        /**
         * Types 0 and 1 get display names, and any other value gives "unknown " plus the number,
         * so 7 becomes "unknown 7".
         */
        fun getNameByDeviceType(type: Int) = when(type) {
            LabelPrinter -> "Label Printer"
            ShelfLifePrinter -> "Shelf Life Printer"
            else -> "unknown $type"
        }

        /**
         * Type 0 gets a fixed height of 3, and every other type gets 0.
         */
        fun getFixedHeight(type: Int) = when(type) {
            LabelPrinter ->  3
            else -> 0
        }
    }

    val token = MutableStateFlow(connectionProvider.token)

    val tokenState get() = token.asStateFlow()

    fun register(
        address: String,
        port: Int?,
        token: String,
        skipNegotiation: Boolean,
    ) {
        connectionProvider.setEnvironment(address, port, token, skipNegotiation)
        // updateUserParams parses connectionProvider.token, not the token argument, so it runs
        // after setEnvironment. The flow is updated last.
        updateUserParams()
        this.token.value = token
    }

    private fun updateUserParams() {
        val info = JwtTokenUtil.parseToken(connectionProvider.token)
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("deviceId", info.deviceId)
            setCustomKey("unitId", info.unitId)
            setCustomKey("deviceType", getNameByDeviceType(info.deviceType))
        }
    }

    fun revoke() {
        // If logout fails, the error is sent to Crashlytics, and the local token is still revoked
        // and cleared.
        runCatching { authenticationService.logoutDevice() }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
        connectionProvider.revokeToken()
        token.value = ""
    }

    /**
     * Each read parses the token again, so the result follows the latest register or revoke.
     */
    val typeOfPrinter: String
        get() = JwtTokenUtil.parseToken(tokenState.value).let { getNameByDeviceType(it.deviceType) }

    val typeOfPrinterRaw: Int
        get() = JwtTokenUtil.parseToken(tokenState.value).deviceType
}
