/*
 * Contract for starting and stopping reporting of network connectivity changes.
 */
package ru.velrevik.gprinter.infrastructure

interface NetworkStateObserver {
    fun startObserving()
    fun stopObserving()
}
