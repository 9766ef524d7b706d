/*
 * Drives DashboardPresenter with dynamic proxies on both sides. The interactor proxy answers by
 * method name with a registration state flow, a message flow, and true for the printer state
 * request. The view proxy records the name of every method called on it. Tests set the flows, call
 * the lifecycle methods, and wait until the expected view calls are recorded.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard

import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.host.AndroidSystem
import com.velrevik.labelprinter.GetLabelsState
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardPresenterTest {
    private val calls = CopyOnWriteArrayList<String>()
    private val registration = MutableStateFlow<GetLabelsState>(GetLabelsState.Init)
    /**
     * extraBufferCapacity 10 lets tryEmit return without suspending while a collector is slow to
     * take values.
     */
    private val messages = MutableSharedFlow<PrinterMessage>(extraBufferCapacity = 10)

    /**
     * Any interactor method not named below returns null; a proxy that returns null for a
     * primitive return type throws NullPointerException.
     */
    private val interactor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Dashboard.Interactor::class.java)) { _, method, _ ->
        when (method.name) {
            "getDodoIsState" -> registration
            "getPrinterMessages" -> messages
            "requestPrinterState" -> true
            else -> null
        }
    } as Dashboard.Interactor

    private val presenter = DashboardPresenter(interactor).apply {
        setView(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Dashboard.View::class.java)) { _, method, _ ->
            calls += method.name
            // Every view call returns null, which fits methods that return nothing.
            null
        } as Dashboard.View)
    }

    private fun await(call: String) = AndroidSystem.pumpUntil { call in calls }

    @Test
    fun aHubConnectionBeingRecoveredShowsRecovering() {
        registration.value = GetLabelsState.Recovering(RuntimeException("hub lost"))
        presenter.onResume()
        await("showAuthRecovering")
    }

    @Test
    fun eachResumeHandlesAMessageOnceAndNoneAfterPause() {
        // A pause between two resumes: if the first resume's collection were still running, the
        // message below would be counted twice.
        presenter.onResume()
        presenter.onPause()
        presenter.onResume()
        await("showAuthRegistration")
        messages.tryEmit(PrinterMessage.CONNECTED)
        await("showPrinterConnected")
        presenter.onPause()
        // Emitted after the pause, so with no collector left, PRINTING must not reach the view.
        messages.tryEmit(PrinterMessage.PRINTING)
        // 200 ms of pumping gives any collector left over time to act before the counts are
        // checked.
        AndroidSystem.pump(200)
        assertEquals(1, calls.count { it == "showPrinterConnected" })
        assertEquals(0, calls.count { it == "showPrinterPrinting" })
    }
}
