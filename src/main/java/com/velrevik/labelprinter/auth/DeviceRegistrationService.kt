/*
 * Manages device registration: register stores the connection settings in the connection provider
 * and then announces them with DeviceRegisteredEvent, while revoke stops label printing, tries to
 * log the device out and drops the token.
 */
package com.velrevik.labelprinter.auth

import com.velrevik.infrastructure.api.AuthenticationService
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.labelprinter.LabelPrinterService
import ru.velrevik.gprinter.infrastructure.EventBus

class DeviceRegistrationService(
    private val bus: EventBus,
    private val connectionProvider: ConnectionProvider,
    private val labelPrinterService: LabelPrinterService,
    private val authenticationService: AuthenticationService
) {
    fun register(address: String, port: Int?, token: String, skipNegotiation: Boolean) {
        connectionProvider.setEnvironment(address, port, token, skipNegotiation)
        // Sent only after the environment is set, so listeners see the new settings.
        bus.sendEvent(DeviceRegisteredEvent)
    }

    fun revoke() {
        labelPrinterService.scheduleServiceStop()
        // A failed logout must not prevent the token from being revoked
        runCatching { authenticationService.logoutDevice() }
        connectionProvider.revokeToken()
    }
}
