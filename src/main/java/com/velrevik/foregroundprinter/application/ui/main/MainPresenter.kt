/*
 * Relays a device registration from the activity to the interactor and then tells the attached
 * activity to show the dashboard. attachView must run before handleDeviceRegistration, because
 * view is lateinit.
 */
package com.velrevik.foregroundprinter.application.ui.main

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

class MainPresenter @Inject constructor(val interactor: MainInteractor) {
    lateinit var view: MainActivity2
    private val consumerScope = CoroutineScope(newSingleThreadContext("ForegroundInteractor"))

    fun attachView(v:MainActivity2){
        view = v
    }

    fun handleDeviceRegistration(
        address: String,
        port: Int?,
        token: String,
        skipNegotiation: Boolean){
        interactor.handleDeviceRegistration(address,port, token, skipNegotiation)
        view.openDashboardScreen()
    }
}
