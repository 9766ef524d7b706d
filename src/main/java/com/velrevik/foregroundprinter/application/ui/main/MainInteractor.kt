/*
 * Passes a registration request from the presenter to DeviceRegistrationRepository.register
 * unchanged, adding no validation or threading of its own.
 */
package com.velrevik.foregroundprinter.application.ui.main

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository
import javax.inject.Inject

class MainInteractor @Inject constructor(
    private val registrationService: DeviceRegistrationRepository
) {
    fun handleDeviceRegistration(
        address : String,
        port: Int?,
        token: String,
        skipNegotiation: Boolean){
        registrationService.register(address, port, token, skipNegotiation)
    }
}
