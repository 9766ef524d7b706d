/*
 * Publishes connectivity into a caller-owned MutableStateFlow<NetworkState>, which this class only
 * writes and never resets. startObserving registers one reused callback with ConnectivityManager
 * and stopObserving unregisters it, so calls must alternate, starting with start. The callback
 * tracks which matching networks are up, writing CONNECTED when any arrives and DISCONNECTED when
 * the last one goes. After stop, the flow keeps its last value.
 */
package com.velrevik.infrastructure

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("DEPRECATION")
class NetworkStateObserverImpl(
    context: Context,
    private val networkState: MutableStateFlow<NetworkState>
) : NetworkStateObserver {

    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Internet capability is required, while the three transports are alternatives, so a network
     * on any one of them matches. A VPN-only or Bluetooth network is not reported.
     */
    private val changesRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        .build()

    /**
     * Each network reports on its own; the networks up are kept, so losing one while another
     * stays up keeps CONNECTED, and DISCONNECTED comes with the last one lost.
     */
    private val changesCallback = object : ConnectivityManager.NetworkCallback() {
        private val available = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            available += network
            // Written on every arrival; StateFlow ignores a value equal to the current one, so a
            // second network appearing emits nothing new to collectors.
            networkState.value = NetworkState.CONNECTED
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            available -= network
            // Removing a network that was never added changes nothing. Example: wifi and cellular
            // up, then cellular lost, leaves wifi in the set, so no write happens.
            if (available.isEmpty()) networkState.value = NetworkState.DISCONNECTED
        }
    }

    override fun startObserving() {
        cm.registerNetworkCallback(changesRequest, changesCallback)
    }

    override fun stopObserving() {
        cm.unregisterNetworkCallback(changesCallback)
    }

    private fun sendNetworkState() {

        val networkIsOnline = cm.allNetworks
            .map { cm.getNetworkCapabilities(it) }
            .any { networkCapabilities ->
                networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false
            }

        networkState.value = if (networkIsOnline) NetworkState.CONNECTED else NetworkState.DISCONNECTED
    }
}
