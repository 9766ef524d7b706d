/*
 * Tests the print service's own SettingsActivity, which opens with default values and lets the
 * user pick a printer and type belt sizes. On Apply it saves them, finishes, and sends the running
 * PrintService2 one intent for each kind of change. Reopening shows the saved values, and an empty
 * belt size keeps the screen open with a toast.
 */
package com.velrevik.printer.core.settings

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrevik.host.AndroidSystem
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.R
import com.velrevik.printer.core.service.PrintService2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = AndroidSystem.reset()

    private fun open(): SettingsActivity {
        val intent = Intent(app, SettingsActivity::class.java)
        // Fails unless the manifest declares an activity that matches the intent.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the shown text of each TextView in the order of the ids.
     */
    private fun SettingsActivity.shown(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    @Test
    fun applySavesTheSettingsAndInformsTheRunningPrintService() {
        PrintServiceApi(app).startService()
        // Waits until the service is registered as running, so the settings screen has a service
        // to inform.
        AndroidSystem.pumpUntil { PrintService2::class.java.name in AndroidSystem.services }

        val settings = open()
        assertEquals("Printer settings", settings.supportActionBar!!.title)
        // The defaults on first open are no IP, height 40, length 110 and the GPrint driver.
        assertEquals(listOf("", "40", "110", "GPrint"),
            settings.shown(R.id.etPrinterIp, R.id.etBeltHeight, R.id.etBeltLength, R.id.tvPrinterName))
        settings.btnChangePrinter.performClick()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the second item of the choice list, which is Zebra.
        choice.listView.performItemClick(null, 1, 1)
        assertEquals("Zebra", settings.tvPrinterName.text)
        settings.etPrinterIp.setText("127.0.0.1")
        settings.etBeltHeight.setText("30")
        settings.etBeltLength.setText("50")
        settings.btnApply.performClick()
        assertTrue(settings.isFinishing)

        // Drains every started service intent in order; generateSequence stops at the first null.
        val informed = generateSequence { shadowOf(app).nextStartedService }.toList()
        // One action for the IP, one for the belt size and one for the driver, in that order.
        assertEquals(listOf("ACTION_UPDATE_PRINTER_IP", "ACTION_CHANGE_BELT_SIZE", "ACTION_CHANGE_DRIVER"), informed.map { it.action })
        assertTrue(informed.all { it.component?.className == PrintService2::class.java.name })
        val again = open()
        // Reopening reads back what Apply saved.
        assertEquals(listOf("127.0.0.1", "30", "50", "Zebra"),
            again.shown(R.id.etPrinterIp, R.id.etBeltHeight, R.id.etBeltLength, R.id.tvPrinterName))

        // an empty belt size is not applied, and the screen stays for it to be filled
        again.etBeltLength.setText("")
        again.btnApply.performClick()
        assertEquals(app.getString(R.string.fill_size_fields_massage), ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
    }
}
