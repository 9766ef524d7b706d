/*
 * Wires the services by hand on the shared RxEventBus and one ConnectionProvider, then runs one
 * label through them. The label goes through registering with the label server, listening, a print
 * from the hub, handing it to the print service as a started service, confirming it once PRINTED
 * is broadcast, and revoking. Each step waits with waitUntil, which runs the main looper, because
 * the pipeline answers asynchronously.
 */
package com.velrevik.labelprinter

import android.content.Context
import android.os.Looper
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.LabelServer
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.infrastructure.api.HttpAuthenticationService
import com.velrevik.labelprinter.auth.DeviceRegistrationService
import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.StatusChannelBroadcastApi
import com.velrevik.printer.core.TaskStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.reactivex.schedulers.Schedulers
import ru.velrevik.gprinter.infrastructure.EventConsumer
import ru.velrevik.gprinter.infrastructure.RxEventBus

/** The older label pipeline: DeviceRegistrationService, LabelPrinterService and SignalrLabelListener. */
@RunWith(RobolectricTestRunner::class)
class LabelPrinterServiceTest {

    private val server = LabelServer().start(0)

    @After
    fun stopServer() = server.close()

    /**
     * Polls for up to 10 seconds, idling the main looper on each pass so that posted callbacks
     * run; check throws IllegalStateException once time runs out.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun registeredDevicePrintsLabelsFromTheHubConfirmsThemAndRevokes() {
        val app = RuntimeEnvironment.getApplication()
        val provider = ConnectionProvider(app.getSharedPreferences("db", Context.MODE_PRIVATE), appVersion)
        val service = LabelPrinterService(provider, SignalrLabelListener(provider, RxEventBus.BUS), RxEventBus.BUS, app)
        val registration = DeviceRegistrationService(RxEventBus.BUS, provider, service, HttpAuthenticationService(provider))
        val token = server.issueToken()
        val states = mutableListOf<Any?>()
        // The trampoline scheduler records each state on the thread that publishes it, so states
        // fills without another looper.
        RxEventBus.BUS.subscribe(GetLabelsStateChangedEvent, object : EventConsumer {
            override fun onEvent(data: Any?) {
                states += data
            }
        }, this, Schedulers.trampoline())

        registration.register("127.0.0.1", server.port, token, skipNegotiation = false)
        service.scheduleServiceStart(false)
        waitUntil { GetLabelsState.Connected in states }
        // The hub pushes one print job, and its labelId becomes the sticker id of the print
        // intent.
        server.sendPrint(mapOf("labelId" to "L7", "templateId" to "any", "orderNumber" to 7, "boxQuantity" to 1))

        waitUntil { shadowOf(app).peekNextStartedService() != null }
        val print = shadowOf(app).nextStartedService
        assertEquals("L7", print.getStringExtra("STICKER_ID"))
        // The templateId any still yields Templates.VERTICAL_QR_TEMPLATE in the intent.
        assertEquals(Templates.VERTICAL_QR_TEMPLATE, print.getStringExtra("TEMPLATE"))

        // Broadcasting PRINTED for L7 makes the service confirm the task to the server, exactly
        // once.
        StatusChannelBroadcastApi.publishTaskStatus(app, TaskStatus("L7", STATUS.PRINTED))
        waitUntil { server.confirmedTaskIds == listOf("L7") }

        registration.revoke()
        // Revoking logs out once with the issued token and removes it from the provider.
        assertEquals(listOf(token), server.logoutCalls)
        assertFalse(provider.hasToken())
    }
}
