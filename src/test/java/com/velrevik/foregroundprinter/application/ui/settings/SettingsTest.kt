/*
 * Robolectric tests that drive the app's settings tab through a LaunchedApp screen. They check
 * what each control writes to the shared settings and what the rest of the app then does with it.
 * Each test launches the app, switches tabs by menu id, acts on views by id and pumps the Android
 * system until the awaited state shows. The calls inside each with block run against the launched
 * screen in the order written. The tests cover belt sizes and printer choice reaching the print
 * service, custom sizes reaching a fake-printed label, and the About and Find me buttons reporting
 * through captured loggers.
 */
package com.velrevik.foregroundprinter.application.ui.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender
import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.AndroidSystem
import com.velrevik.labelprinter.entity.LabelPrintingFaked
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.slf4j.LoggerFactory

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own LaunchedApp, which stop
     * closes after the test.
     */
    private val screen = LaunchedApp()

    @After
    fun stop() = screen.close()

    /**
     * Only sets the text; the assertions after each call show that the screen reacts to the change
     * itself, saving or rejecting the value with no button pressed.
     */
    private fun type(id: Int, text: String) = screen.view<EditText>(id).setText(text)

    @Test
    fun printerSettingsAreSavedReachThePrintServiceAndShowWhenComingBack() = with(screen.zebra(chosen = false).launch()) {
        tab(R.id.navigation_notifications)
        assertFalse(view<View>(R.id.customSizesFields).isShown)
        // Unchecking default belt settings both reveals the custom size fields and stores
        // USE_DEFAULT_SIZE as false straight away.
        view<CheckBox>(R.id.useDefaultBeltSettings).performClick()
        assertTrue(view<View>(R.id.customSizesFields).isShown)
        assertFalse(settings.getBoolean("USE_DEFAULT_SIZE", true))
        type(R.id.etBeltHeight, "30")
        type(R.id.etBeltLength, "50")
        type(R.id.etLineGap, "2")
        // Clearing a field is rejected with a toast naming the empty value, and the 30 saved
        // before stays, as the check below shows.
        type(R.id.etBeltHeight, "")
        assertEquals("Value '' not correct", ShadowToast.getTextOfLatestToast())
        // what is not a whole number is not saved, and the screen stays
        listOf(R.id.etBeltHeight, R.id.etBeltLength, R.id.etLineGap).forEach { type(it, "12.5") }
        // The saved values are still 30, 50 and 2 after both the empty and the 12.5 inputs; the
        // length field is stored under BELT_WIDTH.
        assertEquals(listOf(30, 50, 2), listOf("BELT_HEIGHT", "BELT_WIDTH", "BELT_GAP").map { settings.getInt(it, 0) })
        type(R.id.etPrinterIp, "127.0.0.1")
        select(R.id.printerChooseSpinner, "Zebra")
        assertEquals("Zebra" to "127.0.0.1", settings.getString("CHOSEN_PRINTER", null) to settings.getString("PRINTER_IP", null))

        tab(R.id.navigation_dashboard)
        view<Button>(R.id.btnConnect).performClick()
        // Waits up to 20 seconds for the dashboard to report the connection made with the Zebra
        // driver and the typed IP.
        AndroidSystem.pumpUntil(20_000) { text(R.id.printer_connection_status) == "Connected" }
        tab(R.id.navigation_notifications)
        // On coming back to the tab, the fields are filled again from what was saved.
        assertEquals("Zebra", view<Spinner>(R.id.printerChooseSpinner).selectedItem)
        assertEquals(listOf("30", "50", "2", "127.0.0.1"),
            listOf(R.id.etBeltHeight, R.id.etBeltLength, R.id.etLineGap, R.id.etPrinterIp).map { text(it) })
        // A second click returns to default sizes, hiding the fields and storing true.
        view<CheckBox>(R.id.useDefaultBeltSettings).performClick()
        assertFalse(view<View>(R.id.customSizesFields).isShown)
        assertTrue(settings.getBoolean("USE_DEFAULT_SIZE", false))
    }

    @Test
    fun settingsWorkAfterRegistrationLedToTheDashboardAndBackAndCustomSizesReachTheLabel() = with(screen.launch()) {
        tab(R.id.navigation_notifications)
        register()
        // Going back from the screen that registration led to returns to the settings tab; the
        // pump runs the queued work so its views are ready.
        activity.onBackPressed()
        AndroidSystem.pump()

        view<Button>(R.id.reloadTemplatesButton).performClick()
        // Reloading templates is asynchronous, so the spinner is polled until it holds both
        // templates.
        AndroidSystem.pumpUntil(20_000) { view<Spinner>(R.id.templateChooseSpinner).adapter?.count == 2 }
        select(R.id.templateChooseSpinner, "sticker")
        // With the fake printer on, the test print appears in the dashboard list as a
        // LabelPrintingFaked.
        view<CheckBox>(R.id.useFakePrinter).performClick()
        view<CheckBox>(R.id.useDefaultBeltSettings).performClick()
        type(R.id.etBeltHeight, "30")
        type(R.id.etBeltLength, "50")
        tab(R.id.navigation_dashboard)

        view<Button>(R.id.test_print_button).performClick()
        val list = view<ListView>(R.id.labelsPrintingFakedView)
        AndroidSystem.pumpUntil(30_000) { list.adapter.count == 1 }
        val label = list.adapter.getItem(0) as LabelPrintingFaked
        // The label is rendered at 8 pixels a millimetre: length 50 gives 400 wide and height 30
        // gives 240 high.
        assertEquals(400 to 240, label.image.width to label.image.height)
    }

    @Test
    fun aboutShowsVersionAndInstanceAndFindMeRecordsItsReport() = with(screen.launch()) {
        // Each ListAppender must be started before it records; attached to the loggers with these
        // names, the two appenders catch what the app reports through them.
        val reports = ListAppender<ILoggingEvent>().apply { start() }
        (LoggerFactory.getLogger("FirebaseCrashlytics") as Logger).addAppender(reports)
        val events = ListAppender<ILoggingEvent>().apply { start() }
        (LoggerFactory.getLogger("FirebaseAnalytics") as Logger).addAppender(events)
        tab(R.id.navigation_notifications)
        // The list is copied before searching; the first argument of the analytics event carries
        // the screen name.
        assertTrue(events.list.toList().any { it.argumentArray[0] == "ScreenShown_SettingsFragment" })

        view<Button>(R.id.aboutMeButton).performClick()
        val about = ShadowAlertDialog.getLatestAlertDialog()
        val instance = app.getSharedPreferences("db", Context.MODE_PRIVATE).getString("appinstanceid", null)
        // The dialog text holds the fixed version name with appVersion and the instance id the app
        // stored in the db preferences.
        assertEquals("Version: 1.0.3 ($appVersion)\nApp Instance: $instance\n", shadowOf(about).message.toString())
        // The positive button opens the licence link through an ACTION_VIEW intent.
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AndroidSystem.pump()
        val licence = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://agreement.example/license", licence.action to licence.dataString)

        view<Button>(R.id.find_me_button).performClick()
        // single fails unless exactly one captured report carries an OwnException, the exception
        // that the Find me button reports.
        val report = reports.list.single { it.throwableProxy?.className == OwnException::class.java.name }
        assertEquals("User click find me!!", report.throwableProxy.message)

        // the screen turns while the dialog is open: the dialog goes with it
        view<Button>(R.id.aboutMeButton).performClick()
        val open = ShadowAlertDialog.getLatestAlertDialog()
        // recreate rebuilds the activity as a configuration change would, and the dialog that was
        // open before must not survive it.
        controller.recreate()
        AndroidSystem.pump()
        assertFalse(open.isShowing)
    }
}
