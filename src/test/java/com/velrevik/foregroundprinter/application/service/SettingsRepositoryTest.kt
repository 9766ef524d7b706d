/*
 * Checks that SettingsRepository stores the driver, IP and gap size, updates the shared
 * PrinterConfiguration flow, and informs the print service only when a value changes. Before each
 * test, the print service is listed as running through the shadow ActivityManager. informed()
 * drains the service-start intents recorded by the shadow application and returns their actions in
 * order.
 */
package com.velrevik.foregroundprinter.application.service

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.service.PrintService2
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE)
    private val config = MutableStateFlow(PrinterConfiguration(beltHeight = 40, beltLength = 110, gapSize = 3))
    private val repository = SettingsRepository(prefs, PrintServiceApi(app), config)

    /**
     * Makes PrintService2 appear among the running services before each test.
     */
    @Before
    fun printServiceRuns() = shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
        ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, PrintService2::class.java) }
    ))

    /**
     * nextStartedService removes each intent it returns, so every call sees only intents sent
     * since the previous call.
     */
    private fun informed() = generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()

    @Test
    fun driverIpAndGapAreSavedAndPassedOnOnlyWhenTheyChange() {
        // These values cause no intent, and gap 3 equals the starting configuration, so nothing
        // changes.
        repository.setPrinterDriver("GPrint")
        repository.updateIP("")
        repository.updateGapSize(3)
        assertEquals(emptyList<String>(), informed())
        assertEquals(PrinterConfiguration(40, 110, 3), config.value)

        // Done twice. The first round sends one intent for the driver and one for the IP, and the
        // gap change sends none. The second round repeats the same values and sends nothing, so
        // there are two actions in all.
        repeat(2) {
            repository.setPrinterDriver("Zebra")
            repository.updateIP("127.0.0.1")
            repository.updateGapSize(2)
        }
        assertEquals(listOf("ACTION_CHANGE_DRIVER", "ACTION_UPDATE_PRINTER_IP"), informed())
        assertEquals(listOf("Zebra", "127.0.0.1", 2), listOf(repository.choosePrinter, repository.ip, repository.gapSize))
        assertEquals(PrinterConfiguration(40, 110, 2), config.value)
    }
}
