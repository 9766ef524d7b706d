/*
 * Launches MainActivity2 from a launcher intent and checks start-up end to end. The foreground
 * printer service must appear among AndroidSystem's services. The navigation host must open on the
 * dashboard, and the bottom bar must switch to settings. Resetting AndroidSystem must then end the
 * service's named threads. The @After reset runs even when an assertion fails, so a later test
 * does not start with this service still listed.
 */
package com.velrevik.foregroundprinter

import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardFragment
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.velrevik.foregroundprinter.application.ui.settings.SettingsFragment
import com.velrevik.host.AndroidSystem
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun stopServices() = AndroidSystem.reset()

    @Test
    fun launcherShowsDashboardStartsServiceAndOpensSettingsTab() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup() takes the activity through create, start and resume, so the nav host fragment
        // and the bottom bar exist before the lookups below.
        val activity = Robolectric.buildActivity(MainActivity2::class.java, launcher).setup().get()
        val navHost = activity.supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_activity_main2) as NavHostFragment

        // The test waits until the service's class name is listed instead of asserting once right
        // after setup.
        AndroidSystem.pumpUntil { ForegroundPrinterService::class.java.name in AndroidSystem.services }
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is DashboardFragment)

        // Setting selectedItemId acts like a tap on the bar item. The navigation_notifications
        // item leads to SettingsFragment, as the assert after the pump shows.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        AndroidSystem.pump()
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is SettingsFragment)

        // the system destroys the service: its threads end with it
        val threads = setOf(ForegroundPrinterService.NOTIFICATION_CHANNEL_ID, "ForegroundInteractor")
        // Threads are matched by name: one is named after the notification channel id and one is
        // ForegroundInteractor. The lambda looks again on every call, so it can be polled.
        val serviceThread = { Thread.getAllStackTraces().keys.any { it.name in threads } }
        assertTrue(serviceThread())
        AndroidSystem.reset()
        // Polls until neither named thread is alive, so the test fails on timeout if the reset
        // leaves them running.
        AndroidSystem.pumpUntil { !serviceThread() }
    }
}
