package com.velrevik.printer.gprint

import android.graphics.Bitmap
import com.velrevik.host.AndroidSystem
import com.velrevik.host.GPrinterStandIn
import com.velrevik.printer.coreapi.PrintParams
import com.velrevik.printer.coreapi.PrintSettings
import com.velrevik.printer.coreapi.PrinterDriverApi
import com.velrevik.printer.gprint.exception.PrinterNotReadyException
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GPrintDriverTest {
    private lateinit var printer: GPrinterStandIn
    private lateinit var driver: GPrintDriver

    @Before
    fun connect() {
        val app = RuntimeEnvironment.getApplication()
        printer = GPrinterStandIn()
        driver = GPrintDriver(app, PrinterParametersStorage(app))
        var ready = false
        // The flag becomes true only when a Ready state is emitted, so a NotReady state keeps the
        // wait going.
        driver.connect().subscribe { ready = it is PrinterDriverApi.PrinterReadyState.Ready }
        // Throws after 20 seconds if Ready never arrives, so every test starts with a connected
        // driver.
        AndroidSystem.pumpUntil(20_000) { ready }
    }

    @After
    fun stop() {
        driver.disconnect()
        printer.close()
    }

    /** Prints off the main thread, whose looper carries the printer's replies, and pumps it. */
    private fun print(beltHeight: Int = 40): Result<Unit> {
        val params = PrintParams(90f, beltHeight, beltWidth = 58, beltGap = 2)
        val settings = PrintSettings(Bitmap.createBitmap(464, 320, Bitmap.Config.ARGB_8888), 1, params, "info", "id")
        var result: Result<Unit>? = null
        // runCatching turns a thrown refusal into a failed Result instead of losing it on the
        // worker thread.
        thread { result = runCatching { runBlocking { driver.print(settings).collect() } } }
        AndroidSystem.pumpUntil(20_000) { result != null }
        // Cannot be null here, because pumpUntil only returns after result is set and throws
        // otherwise.
        return result!!
    }

    @Test
    fun statusByteFaultsRefuseTheLabelNamingTheState() {
        fun refusal(state: GPrinterStandIn.() -> Unit): String? {
            // All three flags are cleared before the case is applied, so each case starts from a
            // ready printer.
            printer.apply { coverOpen = false; paperError = false; paused = false }.state()
            // If the print succeeds, exceptionOrNull is null and the cast throws, which fails the
            // test.
            return (print().exceptionOrNull() as PrinterNotReadyException).message
        }
        assertEquals("Head or cover open", refusal { coverOpen = true })
        assertEquals("Out of paper", refusal { paperError = true })
        assertEquals("Paused", refusal { paused = true })
        // Both bits set give status byte 0x01 or 0x04 = 0x05, and the cover message wins.
        assertEquals("Head or cover open", refusal { coverOpen = true; paperError = true })
        // None of the four refused prints sent a label.
        assertTrue(printer.labels.isEmpty())
    }

    @Test
    fun aLabelThatFailsToBuildDoesNotStopTheNextOne() {
        // the refusal names its error code and the printer state, once
        assertEquals("Error code: Unknown error\nPrinter state: Ready", print(beltHeight = 0).exceptionOrNull()!!.message)
        // The earlier beltHeight 0 print added no label, so the one label must come from this
        // print.
        assertTrue(print().isSuccess)
        AndroidSystem.pumpUntil { printer.labels.size == 1 }
    }
}
