/*
 * Tests the components from PrinterModuleApp.printerComponent. The first test checks the event
 * bus: subscribe, send, and unsubscribe by owner. The second drives the network state observer
 * through Robolectric's ConnectivityManager shadow and records the NetworkStateChangedEvent data
 * it posts on the bus. Both tests collect data through the same helper, which subscribes with the
 * test instance as owner.
 */
package ru.velrevik.gprinter

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import ru.velrevik.gprinter.infrastructure.Event
import ru.velrevik.gprinter.infrastructure.EventConsumer
import ru.velrevik.gprinter.infrastructure.NetworkState
import ru.velrevik.gprinter.infrastructure.NetworkStateChangedEvent

@RunWith(RobolectricTestRunner::class)
@Config(application = PrinterModuleApp::class)
class PrinterModuleTest {

    /**
     * A private event, so only this test posts it.
     */
    private object Ping : Event

    /**
     * The trampoline scheduler delivers on the sending thread, so the list is already filled when
     * sendEvent returns. The list is returned live and keeps growing.
     */
    private fun received(event: Event): MutableList<Any?> {
        val events = mutableListOf<Any?>()
        PrinterModuleApp.printerComponent.bus()
            .subscribe(event, object : EventConsumer {
                override fun onEvent(data: Any?) {
                    events += data
                }
            }, this, Schedulers.trampoline())
        return events
    }

    @Test
    fun busDeliversEventsToItsSubscribersUntilTheyUnsubscribe() {
        val pings = received(Ping)
        val bus = PrinterModuleApp.printerComponent.bus()

        bus.sendEvent(Ping, "paper loaded")
        assertEquals(listOf<Any?>("paper loaded"), pings)

        // subscribed again, then unsubscribed: nothing more arrives
        val again = received(Ping)
        // Both subscriptions have the test as owner, and after this call neither list receives
        // anything.
        bus.unsubscribe(Ping, this)
        bus.sendEvent(Ping, "paper out")
        assertEquals(listOf<Any?>("paper loaded"), pings)
        assertEquals(emptyList<Any?>(), again)
    }

    @Test
    fun networkObserverPostsTheStateAsTheNetworkChanges() {
        val states = received(NetworkStateChangedEvent)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Robolectric's networks have no internet capability; a real Wi-Fi one has
        connectivity.allNetworks.forEach { shadowOf(connectivity).setNetworkCapabilities(it, wifi(internet = true)) }
        PrinterModuleApp.printerComponent.networkStateObserver().startObserving()
        val networks = connectivity.allNetworks
        networks.forEach { shadowOf(connectivity).removeNetwork(it) }
        // All networks are removed before the callbacks hear of the loss, so the check finds no
        // connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(networks.first()) }

        // Exactly two posts: the first state, then the loss.
        assertEquals(listOf<Any?>(NetworkState.CONNECTED, NetworkState.DISCONNECTED), states)

        // a Wi-Fi network without internet does not count
        val network = ShadowNetwork.newInstance(7)
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(network, wifi(internet = false))
        // The network is Wi-Fi and connected but has no INTERNET capability; only the last state
        // is checked.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        assertEquals(NetworkState.DISCONNECTED, states.last())
    }

    /**
     * Every network gets Wi-Fi transport, and internet adds the INTERNET capability.
     */
    private fun wifi(internet: Boolean) = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
