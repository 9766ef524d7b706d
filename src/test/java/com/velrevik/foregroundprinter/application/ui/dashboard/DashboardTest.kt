package com.velrevik.foregroundprinter.application.ui.dashboard

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.find
import com.velrevik.host.AndroidSystem
import com.velrevik.labelprinter.entity.LabelPrintingFaked
import com.velrevik.printer.core.service.PrintService2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val screen = LaunchedApp()

    @After
    fun stop() = screen.close()

    /**
     * The toast extra is put even when it is null, so receivers find the key with no value.
     */
    private fun postFromPrintService(message: String, toast: String? = null) =
        LocalBroadcastManager.getInstance(screen.app).sendBroadcast(
            Intent("PRINT_SERVICE_ACTION").putExtra("PRINT_SERVICE_MESSAGE", message).putExtra("TEXT_FOR_TOAST", toast)
        )

    @Test
    fun printerViewFollowsPrintServiceAndConnectRestartsIt() = with(screen.zebra().launch()) {
        val connect = view<Button>(R.id.btnConnect)
        assertEquals("Not connected", text(R.id.printer_connection_status))
        for ((message, shown) in listOf(
            "CONNECTING" to "Connecting…", "PRINTING" to "Printing", "NOT_READY" to "Printer not ready",
            "RECONNECTING" to "Reconnecting…", "CONNECTED" to "Connected", "DISCONNECTED" to "Not connected",
        )) {
            postFromPrintService(message)
            AndroidSystem.pumpUntil { text(R.id.printer_connection_status) == shown }
            // The first argument is the failure message. The button must show only while the
            // status is DISCONNECTED.
            assertEquals(message, message == "DISCONNECTED", connect.isShown)
        }

        // No broadcast is posted after the click: the restarted print service itself must bring
        // the status to Connected.
        connect.performClick()
        AndroidSystem.pumpUntil(20_000) { text(R.id.printer_connection_status) == "Connected" }
        assertTrue(PrintService2::class.java.name in AndroidSystem.services)
        assertFalse(connect.isShown)
    }

    @Test
    fun printServiceRequestsShowDialogAndToasts() {
        val adapter = screen.app.getSystemService(BluetoothManager::class.java).adapter
        // Bluetooth is switched off before launch so the request has something to turn on.
        shadowOf(adapter).setEnabled(false)
        screen.launch()
        postFromPrintService("REQUEST_BLUETOOTH_ON")
        AndroidSystem.pumpUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Turn Bluetooth on to connect to the printer?",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // the screen turns: the dialog goes with it
        val turned = ShadowAlertDialog.getLatestAlertDialog()
        // recreate() replaces the activity; screen.activity returns the new instance after this.
        screen.controller.recreate()
        AndroidSystem.pump()
        assertFalse(turned.isShowing)

        // OK without the permission asks for it; once granted, Bluetooth is turned on
        postFromPrintService("REQUEST_BLUETOOTH_ON")
        // Waits for a dialog other than the one dismissed, so the old reference cannot pass the
        // check.
        AndroidSystem.pumpUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != turned && it.isShowing } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AndroidSystem.pump()
        val request = shadowOf(screen.activity).lastRequestedPermission
        assertTrue(Manifest.permission.BLUETOOTH_CONNECT in request.requestedPermissions)
        // The grant goes straight to onRequestPermissionsResult with every requested permission
        // granted. The adapter is checked right after, with no pump.
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(adapter.isEnabled)
        postFromPrintService("REQUEST_WIFI_ON")
        AndroidSystem.pumpUntil { ShadowToast.getTextOfLatestToast() == "Please turn Wi-Fi on" }
        postFromPrintService("SHOW_TOAST_INFO", "Printer head open")
        AndroidSystem.pumpUntil { ShadowToast.getTextOfLatestToast() == "Printer head open" }
    }

    @Test
    fun registrationViewOpensPageWhenUnregisteredAndOffersRevokeWhenRegistered() = with(screen.launch()) {
        // A fresh app has no token, so the row shows the unregistered text and the menu is hidden.
        AndroidSystem.pumpUntil { text(R.id.device_registration_status) == "Not registered. Tap to register" }
        assertFalse(view<View>(R.id.menu).isShown)
        view<View>(R.id.device_registration_view).performClick()
        // nextStartedActivity takes the intent the tap on the registration row started.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://auth.labelservice.example/device/register", page.action to page.dataString)
        // CustomTabsIntent puts EXTRA_SESSION in its intent, so this shows the page opens as a
        // custom tab and not as a plain view intent.
        assertTrue(page.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        register()
        assertEquals("Registered: Label Printer", text(R.id.device_registration_status))
        view<View>(R.id.menu).performClick()
        AndroidSystem.pump()
        // find searches the popup's content tree for the first ListView instead of assuming the
        // root is one.
        val menu = shadowOf(app).latestPopupWindow.contentView.find(ListView::class.java)!!
        assertEquals("Revoke registration", (menu.adapter.getItem(0) as MenuItem).title)
        // Item 0 is Revoke registration, as checked above; performItemClick with a null view is
        // enough to trigger the item listener.
        menu.performItemClick(null, 0, 0)
        AndroidSystem.pumpUntil { text(R.id.device_registration_status) == "Not registered. Tap to register" }
    }

    @Test
    fun testPrintWithFakePrinterListsTheLabelOfTheChosenTemplate() = with(screen.launch()) {
        register()
        tab(R.id.navigation_notifications)
        view<Button>(R.id.reloadTemplatesButton).performClick()
        // The default stub server offers two templates, sticker and shelf-life, as
        // DeviceRegistrationTest lists.
        AndroidSystem.pumpUntil(20_000) { view<Spinner>(R.id.templateChooseSpinner).adapter?.count == 2 }
        select(R.id.templateChooseSpinner, "shelf-life")
        view<CheckBox>(R.id.useFakePrinter).performClick()
        tab(R.id.navigation_dashboard)

        view<Button>(R.id.test_print_button).performClick()
        val list = view<ListView>(R.id.labelsPrintingFakedView)
        AndroidSystem.pumpUntil(30_000) { list.adapter.count == 1 }
        val label = list.adapter.getItem(0) as LabelPrintingFaked
        val item = list.adapter.getView(0, null, list)
        // The first line joins order number and product name with two spaces, the same form as
        // stickerInfo in LabelPrintingTest.
        assertEquals("161  Пепперони Фреш с томатами 35Т", item.findViewById<TextView>(android.R.id.text1).text)
        // The second line shows the label's at value unchanged.
        assertEquals(label.at, item.findViewById<TextView>(android.R.id.text2).text)
        // shelf-life is 58 x 40 mm, 8 dots a millimetre
        assertEquals(464 to 320, label.image.width to label.image.height)

        list.performItemClick(item, 0, 0)
        AndroidSystem.pump()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Tapping the image that holds the rendered bitmap must close the dialog and empty the
        // list, as the two checks after it show.
        dialog.window!!.decorView.find(ImageView::class.java) { it.drawable is BitmapDrawable }!!.performClick()
        AndroidSystem.pump()
        assertFalse(dialog.isShowing)
        assertEquals(0, list.adapter.count)
    }
}
