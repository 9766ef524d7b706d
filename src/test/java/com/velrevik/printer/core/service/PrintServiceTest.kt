package com.velrevik.printer.core.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.velrevik.host.AndroidSystem
import com.velrevik.host.PageLoadingWebViewShadow
import com.velrevik.host.ZebraPrinterStandIn
import com.velrevik.labelprinter.ShelfLifeLabel
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.R
import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.StatusChannelBroadcastApi
import com.velrevik.printer.core.TaskStatus
import com.velrevik.printer.coreapi.PrintParams
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The print service as the app starts it, printing on the Zebra printer stand-in over TCP. */
@RunWith(RobolectricTestRunner::class)
class PrintServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = PrintServiceApi(app)
    /**
     * The print service reads the chosen driver and the printer address from this preferences
     * file.
     */
    private val settings = app.getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE)
    /**
     * Holds every PRINT_SERVICE_MESSAGE in the order received; several tests compare the whole
     * list, so any extra message breaks them.
     */
    private val messages = mutableListOf<String>()
    private val fakeLabels = mutableListOf<Intent>()
    private val statuses = mutableListOf<TaskStatus>()
    /**
     * Null until openPrinter succeeds, and replaced by each later openPrinter.
     */
    private var printer: ZebraPrinterStandIn? = null
    /**
     * Height 30 and width 40 give the label sizes checked below: 312 by 210 dots on the Zebra, and
     * 320 by 240 pixels when faked.
     */
    private val params = PrintParams(rotationAngle = 90f, beltHeight = 30, beltWidth = 40, beltGap = 3)

    @Before
    fun startApp() {
        // Stored before the activity starts, so the service that the app starts reads the Zebra
        // driver and this address.
        settings.edit().putString("CHOSEN_PRINTER", "Zebra").putString("PRINTER_IP", "127.0.0.1").apply()
        Robolectric.buildActivity(MainActivity2::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The !! makes any broadcast on this action without a message fail the test.
                val message = intent.getStringExtra("PRINT_SERVICE_MESSAGE")!!
                messages += message
                if (message == "PRINT_FAKE_STICKER") fakeLabels += intent
            }
        }, IntentFilter("PRINT_SERVICE_ACTION"))
        StatusChannelBroadcastApi.registerServiceBroadcastReceiver(app, StatusChannelBroadcastApi.createMessageReceiver { statuses += it })
    }

    @After
    fun stopApp() {
        // The service is stopped and its remaining work pumped before the Android system is reset;
        // printer is closed only if a test opened one.
        api.stopService()
        AndroidSystem.pump()
        AndroidSystem.reset()
        printer?.close()
    }

    private fun openPrinter() {
        // the driver's port is fixed; another run on this machine may hold it for a while
        AndroidSystem.pumpUntil(90_000) { runCatching { ZebraPrinterStandIn(9100) }.getOrNull()?.also { printer = it } != null }
    }

    /** Starts the printer stand-in, and the print service as the app does, until it is connected. */
    private fun connect() {
        openPrinter()
        api.startService()
        AndroidSystem.pumpUntil { "CONNECTED" in messages }
    }

    /**
     * The whole PrintParams goes under ROTATION_ANGLE; the template is read from a stub file
     * relative to the working directory.
     */
    private fun sticker(id: String, name: String = "Chicken soup") = Intent()
        .putExtra("STICKER_ID", id)
        .putExtra("TEMPLATE", File("stubs/templates/shelf-life.html").readText())
        .putExtra("PAYLOAD", ShelfLifeLabel(id, "shelf-life", 1, name, "Kitchen 1", "10:00", null, "12:00"))
        .putExtra("ROTATION_ANGLE", params)
        .putExtra("STICKER_COUNT", 1)

    /**
     * Keeps one task's statuses in the order they were received.
     */
    private fun statusesOf(id: String) = statuses.filter { it.taskId == id }.map { it.status }

    @Test
    fun connectsToTheChosenZebraPrinter() {
        connect()
        val notification = shadowOf(AndroidSystem.services.getValue(PrintService2::class.java.name)).lastForegroundNotification
        // Connecting sends exactly these two messages and nothing else.
        assertEquals(listOf("CONNECTING", "CONNECTED"), messages)
        assertEquals(app.getString(R.string.notification_printer_connected), notification.extras.getCharSequence("android.bigText").toString())
    }

    @Test
    fun printsStickerAtTheBeltSize() {
        connect()
        api.printSticker(sticker("L1"))
        AndroidSystem.pumpUntil(30_000) { STATUS.PRINTED in statusesOf("L1") && printer!!.images.isNotEmpty() }

        assertEquals(listOf(STATUS.RECEIVED, STATUS.PRINTING, STATUS.PRINTED), statusesOf("L1"))
        // the driver scales the label to 7.8 x 7 dots a millimetre of belt
        val image = printer!!.images.single().image
        // With 7.8 and 7 dots a millimetre: width 40 x 7.8 = 312 and height 30 x 7 = 210.
        assertEquals(312 to 210, image.width to image.height)

        // the system destroys the service: its printing threads end with it
        val printingThreads = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Printing") } }
        assertTrue(printingThreads().isNotEmpty())
        AndroidSystem.reset()
        // Resetting the system destroys the service, and the test waits until no thread named
        // Printing is left.
        AndroidSystem.pumpUntil { printingThreads().isEmpty() }
    }

    @Test
    fun fakePrintPostsTheLabelBitmap() {
        // Fake printing needs no printer connection; the label comes back as a broadcast carrying
        // the rendered bitmap.
        api.printFakeSticker(sticker("F1").putExtra("STICKER_INFO", "Chicken soup"))
        AndroidSystem.pumpUntil(30_000) { fakeLabels.isNotEmpty() }

        val label = fakeLabels.single()
        // rendered at 8 pixels a millimetre of belt
        val bitmap = label.getParcelableExtra<Bitmap>("PRINT_SERVICE_HTML")!!
        // Width 40 x 8 = 320 and height 30 x 8 = 240.
        assertEquals(320 to 240, bitmap.width to bitmap.height)
        assertEquals("F1" to "Chicken soup", label.getStringExtra("STICKER_ID") to label.getStringExtra("STICKER_INFO"))
        assertEquals(listOf(STATUS.RECEIVED, STATUS.PRINTING, STATUS.PRINTED), statusesOf("F1"))
    }

    @Test
    fun templateIsFilledFromThePayload() {
        api.printFakeSticker(sticker("F2", "Borscht"))
        AndroidSystem.pumpUntil(30_000) { fakeLabels.isNotEmpty() }

        // The page that the last WebView loaded is the template filled from the payload.
        val html = PageLoadingWebViewShadow.latest!!.lastLoadDataWithBaseURL.data
        assertTrue(html, "Borscht" in html && "Use by: 12:00" in html)
        // The filled page leaves out the Defrosted text for this payload.
        assertFalse(html, "Defrosted" in html)
    }

    @Test
    fun paperOutHoldsPrintingUntilThePrinterIsReadyAgain() {
        connect()
        printer!!.paperOut = true
        // The driver reports the printer as not ready before the sticker is sent.
        AndroidSystem.pumpUntil { "NOT_READY" in messages }
        api.printSticker(sticker("L2"))
        // The sticker is received and held; it does not go to printing while the paper is out.
        AndroidSystem.pumpUntil { STATUS.RECEIVED in statusesOf("L2") }

        printer!!.paperOut = false
        AndroidSystem.pumpUntil(30_000) { STATUS.PRINTED in statusesOf("L2") && printer!!.images.isNotEmpty() }
        // Returns to CONNECTED when the paper is back, then goes to PRINTING and CONNECTED again
        // for the held sticker.
        assertEquals(listOf("CONNECTING", "CONNECTED", "NOT_READY", "CONNECTED", "PRINTING", "CONNECTED"), messages)
    }

    @Test
    fun clearedBufferDropsTheLabelsWaitingForThePrinter() {
        connect()
        printer!!.paperOut = true
        AndroidSystem.pumpUntil { "NOT_READY" in messages }
        api.printSticker(sticker("L3"))
        AndroidSystem.pumpUntil { STATUS.RECEIVED in statusesOf("L3") }
        // Clearing drops L3, which was only received; the pump lets the service handle the request
        // before the paper returns.
        api.clearPrintBuffer()
        AndroidSystem.pump()

        printer!!.paperOut = false
        AndroidSystem.pumpUntil { messages.last() == "CONNECTED" }
        api.printSticker(sticker("L4"))
        AndroidSystem.pumpUntil(30_000) { STATUS.PRINTED in statusesOf("L4") && printer!!.images.isNotEmpty() }
        // L3 never went beyond RECEIVED, and the only image printed is L4's.
        assertEquals(listOf(STATUS.RECEIVED), statusesOf("L3"))
        assertEquals(1, printer!!.images.size)
    }

    @Test
    fun changedDriverIsTakenFromTheSettings() {
        // no printer chosen: the Bluetooth one, and Bluetooth is off
        settings.edit().remove("CHOSEN_PRINTER").apply()
        api.startService()
        // With Bluetooth off, the service first reports DISCONNECTED and then asks for Bluetooth
        // to be switched on.
        AndroidSystem.pumpUntil { "REQUEST_BLUETOOTH_ON" in messages }
        assertEquals("DISCONNECTED", messages.first())

        openPrinter()
        settings.edit().putString("CHOSEN_PRINTER", "Zebra").apply()
        // informService returns true here, and the service switches to the Zebra driver now stored
        // and connects.
        assertTrue(api.informService("ACTION_CHANGE_DRIVER"))
        AndroidSystem.pumpUntil { messages.last() == "CONNECTED" }
    }

    @Test
    fun lostPrinterIsRetriedThriceThenPeriodically() {
        connect()
        printer!!.close()
        AndroidSystem.pumpUntil(30_000) { "DISCONNECTED" in messages }
        val retries = List(3) { listOf("RECONNECTING", "CONNECTING") }.flatten()
        // After the printer is lost come three pairs of RECONNECTING and CONNECTING, then
        // DISCONNECTED, nine messages in all.
        assertEquals(listOf("CONNECTING", "CONNECTED") + retries + "DISCONNECTED", messages)

        openPrinter()
        AndroidSystem.pumpUntil(30_000) { messages.last() == "CONNECTED" }
    }
}
