package ru.velrevik.gprinter

import android.content.Context
import android.net.ConnectivityManager
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.velrevik.gprinter.infrastructure.Event
import ru.velrevik.gprinter.infrastructure.EventConsumer
import ru.velrevik.gprinter.infrastructure.NetworkState
import ru.velrevik.gprinter.infrastructure.NetworkStateChangedEvent

@RunWith(RobolectricTestRunner::class)
@Config(application = PrinterModuleApp::class)
class PrinterModuleTest {

    private object Ping : Event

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
    fun busDeliversEventsToItsSubscribers() {
        val pings = received(Ping)

        PrinterModuleApp.printerComponent.bus().sendEvent(Ping, "paper loaded")

        assertEquals(listOf<Any?>("paper loaded"), pings)
    }

    @Test
    fun networkObserverPostsTheStateAsTheNetworkChanges() {
        val states = received(NetworkStateChangedEvent)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        PrinterModuleApp.printerComponent.networkStateObserver().startObserving()
        val networks = connectivity.allNetworks
        networks.forEach { shadowOf(connectivity).removeNetwork(it) }
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(networks.first()) }

        assertEquals(listOf<Any?>(NetworkState.CONNECTED, NetworkState.DISCONNECTED), states)
    }
}
