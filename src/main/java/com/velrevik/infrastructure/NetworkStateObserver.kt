/*
 * Contract for starting and stopping observation of the network state.
 */
package com.velrevik.infrastructure

interface NetworkStateObserver {
    fun startObserving()
    fun stopObserving()
}
