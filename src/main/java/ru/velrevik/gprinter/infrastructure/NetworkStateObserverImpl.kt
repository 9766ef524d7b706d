/*
 * Publishes to the event bus whether any network offers internet over Wi-Fi, cellular or Ethernet.
 * startObserving publishes the current state once, then registers a system callback whose every
 * notification recomputes the state from all networks and publishes it again. Identical repeated
 * values are not filtered, so subscribers may see the same state several times.
 */
package ru.velrevik.gprinter.infrastructure

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkStateObserverImpl(context: Context, private val bus: EventBus): NetworkStateObserver {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Limits callbacks to networks with internet on one of these transports, matching the test in
     * sendNetworkState.
     */
    private val networkRequest = NetworkRequest
            .Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()

    /**
     * Each override ignores which network changed and rebuilds the whole picture, so losing Wi-Fi
     * while cellular stays up still reports CONNECTED.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            sendNetworkState()
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            sendNetworkState()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            sendNetworkState()
        }
    }

    /**
     * Publishing first gives subscribers a starting value even if no callback fires; on a bus that
     * does not replay, only subscribers already present receive it.
     */
    override fun startObserving() {
        // initialize initial network state
        sendNetworkState()

        // start observing network state
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * Android throws if this callback is not currently registered, so call it once per
     * startObserving.
     */
    override fun stopObserving() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Networks whose capabilities come back null are skipped; one Wi-Fi network lacking internet
     * capability and no others gives DISCONNECTED.
     */
    private fun sendNetworkState() {
        val isConnected = connectivityManager.allNetworks
                .mapNotNull { network -> connectivityManager.getNetworkCapabilities(network) }
                .any { network ->
                    network.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                }

        bus.sendEvent(NetworkStateChangedEvent, if (isConnected) NetworkState.CONNECTED else NetworkState.DISCONNECTED)
    }
}
