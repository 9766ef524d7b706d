package com.velrevik.foregroundprinter.application.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.ListView
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardFragment
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.ServerSocket
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    private val server = LabelServer().start()

    @After
    fun stop() {
        AndroidSystem.reset()
        server.close()
    }

    @Test
    fun deepLinkRegistersConnectsLoadsTemplatesAndOpensDashboard() {
        val app = LaunchedApp().launch()
        // Starting on the settings tab lets the final assert show that registering switches the
        // screen to the dashboard.
        app.tab(R.id.navigation_notifications)
        val token = server.issueToken(1)

        app.register(server, token)

        assertEquals(token, app.connection.token)
        // The HTTP base URL is built from the link's host and the server's port.
        assertEquals("http://127.0.0.1:${server.port}", app.connection.httpBaseUrl)
        assertEquals(listOf("sticker", "shelf-life"), app.storedTemplates().map { it.name })
        // Token type 1 shows as Shelf Life Printer, while type 0 in the other tests shows Label
        // Printer.
        AndroidSystem.pumpUntil { app.registration == "Registered: Shelf Life Printer" }
        val navHost = app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main2)!!
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is DashboardFragment)
    }

    @Test
    fun deepLinkThatStartsTheAppRegistersIt() {
        val token = server.issueToken(0)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(server.deepLink(token)))
        // The link is the activity's starting intent, so registration takes the launch path
        // instead of onNewIntent.
        val activity = Robolectric.buildActivity(MainActivity2::class.java, link).setup().get()

        AndroidSystem.pumpUntil(30_000) {
            token in server.connectedTokens &&
                activity.findViewById<TextView>(R.id.device_registration_status).text.toString() == "Registered: Label Printer"
        }
    }

    @Test
    fun aRegistrationWhoseTemplatesCouldNotLoadLeavesTheNextOneWorking() {
        val app = LaunchedApp().launch()
        // Binding port 0 and closing at once gives a port number that was free and is closed again
        // before the link uses it.
        val unreachable = ServerSocket(0).use { it.localPort }
        // Only the port in the link is swapped, so the link carries a valid token but points at
        // the closed port.
        app.deliver(server.deepLink(server.issueToken(0)).replace(":${server.port}", ":$unreachable"))
        // Two seconds of pumping let the failed attempt run its course before the next
        // registration starts.
        AndroidSystem.pump(2_000)

        // waits until the hub has the device and the templates are stored
        app.register(server, server.issueToken(0))
    }

    @Test
    fun linkWithoutTokenChangesNothing() {
        val app = LaunchedApp().launch()
        val before = app.connection.httpBaseUrl

        // Same scheme and address as a real link, but with no token parameter.
        app.deliver("dodo-labelprinter-mobile-app://127.0.0.1:${server.port}?skipNegotiation=false")

        // The stored token stays empty and the base URL stays the same, so the whole link is
        // ignored.
        assertEquals("", app.connection.token)
        assertEquals(before, app.connection.httpBaseUrl)
    }

    @Test
    fun revokeFromDashboardMenuLogsOutAndStopsHub() {
        val app = LaunchedApp().launch()
        val token = server.issueToken(0)
        app.register(server, token)
        AndroidSystem.pumpUntil { app.registration == "Registered: Label Printer" }

        app.view<View>(R.id.menu).performClick()
        // Here the popup's content view itself is cast to the ListView.
        val items = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        items.performItemClick(null, 0, 0)

        // Waits on both conditions together: the server drops the token, and the dashboard returns
        // to the unregistered text.
        AndroidSystem.pumpUntil { server.connectedTokens.isEmpty() && app.registration == "Not registered. Tap to register" }
        // logoutCalls holds the token of each logout, so this shows exactly one logout was sent,
        // for this token.
        assertEquals(listOf(token), server.logoutCalls)
        assertEquals("", app.connection.token)
    }
}
