package com.velrevik.printer.gprint

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.application.service.StickerEntityFactory
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.velrevik.host.AndroidSystem
import com.velrevik.host.GPrinterStandIn
import com.velrevik.labelprinter.toStickerEntity
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.service.PrintService2
import com.velrevik.printer.coreapi.PrintParams
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The GPrinter jobs from the app's start: the dashboard's Connect starts the print service. */
@RunWith(RobolectricTestRunner::class)
class GPrinterJobsTest {
    /**
     * This is a getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var printer: GPrinterStandIn
    private lateinit var activity: MainActivity2

    @Before
    fun chooseGPrint() {
        // The choice must be stored before the activity is built, because this is what makes the
        // service pick the GPrint driver.
        app.getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE).edit()
            .putString("CHOSEN_PRINTER", "GPrint").apply()
        printer = GPrinterStandIn()
    }

    @After
    fun stop() {
        // the app's own stop, so that the driver lets the printer go before the next test
        PrintServiceApi(app).stopService()
        // stopService only queues the stop, and AndroidSystem destroys the service when pumped, so
        // the test waits until PrintService2 has left its list.
        AndroidSystem.pumpUntil { PrintService2::class.java.name !in AndroidSystem.services }
        // Destroys any service still running and restarts start ids for the next test.
        AndroidSystem.reset()
        printer.close()
    }

    private fun startAndConnect() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        activity = Robolectric.buildActivity(MainActivity2::class.java, launcher).setup().get()
        // The click only starts connecting; the tests pump afterwards until the status text
        // changes.
        activity.findViewById<View>(R.id.btnConnect).performClick()
    }

    private fun printerShows(text: Int) =
        activity.findViewById<TextView>(R.id.printer_connection_status).text == activity.getString(text)

    /** A label as LabelPrinterRepository.handleLabel hands it to the print service. */
    private fun printLabel(count: Int = 1) = PrintServiceApi(app).printSticker(Intent().apply {
        val label = StickerEntityFactory()
        putExtra("STICKER_ID", label.labelId)
        putExtra("TEMPLATE", File("stubs/templates/sticker.html").readText())
        putExtra("PAYLOAD", label.toStickerEntity() as Parcelable)
        // The ROTATION_ANGLE extra carries the whole PrintParams, not just an angle.
        putExtra("ROTATION_ANGLE", PrintParams(90f, beltHeight = 40, beltWidth = 58, beltGap = 2, fixedConstHeight = 3) as Parcelable)
        putExtra("STICKER_COUNT", count)
    })

    @Test
    fun connectsToBondedPrinterAndPrintsLabelAsTspl() {
        startAndConnect()
        AndroidSystem.pumpUntil(20_000) { printerShows(ru.velrevik.ui.R.string.connected) }

        // Two copies make one label with PRINT 2, not two labels, so single() below fails if two
        // arrive.
        printLabel(count = 2)
        AndroidSystem.pumpUntil(20_000) { printer.labels.isNotEmpty() }

        val label = printer.labels.single()
        assertEquals(
            listOf("SIZE 40 mm,61 mm", "REFERENCE 0,0", "GAP 2 mm,0 mm", "DIRECTION 1,0", "SET TEAR ON", "CLS", "BITMAP 0,0,40,480,0,", "PRINT 2"),
            label.commands
        )
        // the rendered label, turned onto the belt: blank under Robolectric, the belt's size in dots
        val image = label.bitmaps.single().image
        assertEquals(40 * 8 to 58 * 8 + 16, image.width to image.height)
        // getRGB returns -1 for opaque white, so no black dot was printed.
        assertTrue(image.getRGB(0, 0, image.width, image.height, null, 0, image.width).all { it == -1 })
    }

    @Test
    fun coverOpenGivesNotReadyAndPrintingResumesWhenReady() {
        startAndConnect()
        AndroidSystem.pumpUntil(20_000) { printerShows(ru.velrevik.ui.R.string.connected) }
        // The cover opens only after connecting, so the fault is found when the label prints.
        printer.coverOpen = true

        printLabel()
        AndroidSystem.pumpUntil(20_000) { printerShows(ru.velrevik.ui.R.string.not_ready) }
        assertTrue(printer.labels.isEmpty())

        // There is no second printLabel, so the label counted below must be the held job, printed
        // once the printer is ready.
        printer.coverOpen = false
        AndroidSystem.pumpUntil(30_000) { printer.labels.size == 1 }
    }

    @Test
    fun bluetoothOffAsksTheDashboardToTurnItOn() {
        shadowOf(printer.adapter).setEnabled(false)
        startAndConnect()

        AndroidSystem.pumpUntil(20_000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(
            activity.getString(R.string.enable_bluetooth),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        )
    }
}
