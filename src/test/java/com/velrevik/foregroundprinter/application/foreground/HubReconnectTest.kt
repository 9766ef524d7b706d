package com.velrevik.foregroundprinter.application.foreground

import android.content.Context
import android.net.ConnectivityManager
import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository
import com.velrevik.foregroundprinter.application.service.SignalrLabelService
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import com.velrevik.infrastructure.NetworkState
import com.velrevik.infrastructure.NetworkStateObserverImpl
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.labelprinter.DefaultTaskStatusStorage
import com.velrevik.labelprinter.GetLabelsState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class HubReconnectTest {
    /**
     * Started when the field is set, so each test method gets its own server, because JUnit makes
     * a new instance per method.
     */
    private val server = LabelServer().start()

    @After
    fun stop() {
        AndroidSystem.reset()
        server.close()
    }

    /** Waits until the hub is refused after a quiet second: past the retry the drop brings, or at a check-live tick. */
    private fun awaitRefusalAfterQuiet() {
        // Worked example: refusals arrive at 0 ms and 400 ms, so since moves to 400 ms. The wait
        // then ends on the first poll after 1 400 ms, provided no further refusal comes.
        var count = server.refusedNegotiations.get()
        var since = System.currentTimeMillis()
        AndroidSystem.pumpUntil(20_000) {
            val now = server.refusedNegotiations.get()
            val quiet = System.currentTimeMillis() - since > 1_000
            if (now != count) {
                count = now
                since = System.currentTimeMillis()
            }
            now > 0 && quiet
        }
    }

    @Test
    fun hubComesBackWhenTheNetworkReturnsAndByCheckLiveAfterAnOutage() {
        val app = LaunchedApp().launch()
        app.useFakePrinter()
        val token = server.issueToken(0)
        app.register(server, token)
        val manager = app.activity.getSystemService(ConnectivityManager::class.java)
        // This is the network that was active before any callback. The same object goes to onLost
        // and to onAvailable, so the app sees one network leave and return.
        val network = manager.activeNetwork!!
        // These are the callbacks the app registered with the ConnectivityManager. Calling them
        // directly plays the platform's network notifications.
        val callbacks = shadowOf(manager).networkCallbacks

        // the network goes: the hub drops and reconnecting fails, at the drop and at a check-live tick
        server.online = false
        // The server goes offline before the loss is reported, so the reconnect the drop sets off
        // is refused.
        callbacks.forEach { it.onLost(network) }
        awaitRefusalAfterQuiet()
        val refused = server.refusedNegotiations.get()
        // After the quiet spell, one more refusal marks the next check-live tick. The 300 ms pump
        // places the test just past that tick.
        AndroidSystem.pumpUntil { server.refusedNegotiations.get() > refused }
        AndroidSystem.pump(300)
        // the next tick is 7 s away: the network's return brings the hub back
        server.online = true
        callbacks.forEach { it.onAvailable(network) }
        // The 4-second limit is shorter than the wait to the next tick, so success here must come
        // from onAvailable and not from the timer.
        AndroidSystem.pumpUntil(4_000) { token in server.connectedTokens }

        // an outage with the network up: past the retry at the drop, only the check-live loop reconnects
        server.online = false
        // No callback is sent here: the network stays up and only the server refuses.
        awaitRefusalAfterQuiet()
        server.online = true
        // 15 seconds leaves room for at least one full check-live interval after the server comes
        // back.
        AndroidSystem.pumpUntil(15_000) { token in server.connectedTokens }

        // labels come again once the service has subscribed on the new connection
        AndroidSystem.pumpUntil { app.registration == "Registered: Label Printer" }
        AndroidSystem.pump(2_000)
        server.sendPrint(mapOf("labelId" to "L1", "templateId" to "sticker"))
        AndroidSystem.pumpUntil(30_000) { app.fakePrinted.isNotEmpty() }
        // The extra second lets any duplicate confirmation arrive, so the equality shows L1 was
        // confirmed exactly once after the reconnects.
        AndroidSystem.pump(1_000)
        assertEquals(listOf("L1"), server.confirmedTaskIds)
    }

    @Test
    fun aNetworkLostWhileAnotherStaysUpKeepsTheAppOnline() {
        val state = MutableStateFlow(NetworkState.INIT)
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        NetworkStateObserverImpl(RuntimeEnvironment.getApplication(), state).startObserving()
        // Two different network ids, so the observer can tell the two losses apart.
        val (wifi, cellular) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        val callbacks = shadowOf(manager).networkCallbacks

        // Every callback hears wifi and cellular come up and then wifi drop. CONNECTED afterwards
        // means losing one network does not change the state while another remains.
        callbacks.forEach { it.onAvailable(wifi); it.onAvailable(cellular); it.onLost(wifi) }
        assertEquals(NetworkState.CONNECTED, state.value)
        callbacks.forEach { it.onLost(cellular) }
        // The state turns DISCONNECTED only when the last available network is lost.
        assertEquals(NetworkState.DISCONNECTED, state.value)
    }

    @Test
    fun theHubIsReportedConnectedOnlyOnceItIsUpAndAgainAfterARecovery() = runBlocking {
        val provider = ConnectionProvider(RuntimeEnvironment.getApplication().getSharedPreferences("db", Context.MODE_PRIVATE), appVersion)
        provider.setEnvironment("127.0.0.1", server.port, server.issueToken(0), false)
        val repository = SignalrLabelRepository(DefaultTaskStatusStorage(), SignalrLabelService(provider), MutableSharedFlow())
        val states = CopyOnWriteArrayList<GetLabelsState>()
        // With Unconfined, the collector starts right away on this thread, so it is subscribed
        // before the first scheduleServiceStart call.
        launch(Dispatchers.Unconfined) { repository.ISState.collect { states += it } }

        server.online = false
        repository.scheduleServiceStart(true)
        // distinct() merges repeated values, so a Disconnected reported more than once still
        // matches the two-item list.
        assertEquals(listOf(GetLabelsState.Init, GetLabelsState.Disconnected), states.distinct())

        server.online = true
        repository.scheduleServiceStart(true)
        assertEquals(GetLabelsState.Connected, repository.ISState.value)
        repository.scheduleServiceRecovery(RuntimeException("the label stream failed"))
        assertEquals(GetLabelsState.Connected, repository.ISState.value)
        repository.scheduleServiceStop()
        // The StateFlow collection never ends by itself, so without cancelChildren runBlocking
        // would wait forever.
        coroutineContext.cancelChildren()
    }

    @Test
    fun theCollectionOfAReplacedConnectionEndsWithoutTakingTheNewOnesLabels() = runBlocking {
        val provider = ConnectionProvider(RuntimeEnvironment.getApplication().getSharedPreferences("db", Context.MODE_PRIVATE), appVersion)
        provider.setEnvironment("127.0.0.1", server.port, server.issueToken(0), false)
        val service = SignalrLabelService(provider)
        // The second createConnection(null) on the same service replaces the connection the first
        // collection started on.
        service.createConnection(null)
        val previous = launch(Dispatchers.IO) { service.connectPrintLabels().collect {} }
        // These delays are real time in runBlocking, not pumped, and give each collection time to
        // subscribe.
        delay(500)
        service.createConnection(null)
        // With UNLIMITED capacity, the collector never suspends on send.
        val labels = Channel<String?>(Channel.UNLIMITED)
        launch(Dispatchers.IO) { service.connectPrintLabels().collect { labels.send(it.labelId) } }
        delay(500)
        // the service's reconnect cancels the previous collection after the new one has begun
        previous.cancelAndJoin()
        server.sendPrint(mapOf("labelId" to "L1", "templateId" to "sticker"))
        // Only the second collection forwards label ids. withTimeout throws if L1 does not arrive
        // within 10 seconds.
        assertEquals("L1", withTimeout(10_000) { labels.receive() })
        service.closeConnection()
        coroutineContext.cancelChildren()
    }
}
