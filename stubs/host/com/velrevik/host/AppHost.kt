/*
 * The start: boots the app in its host, Robolectric, as Android would (PrinterApplication from the
 * manifest, then MainActivity2 from its launcher intent), delivers a deep link if one is given,
 * and keeps the app running (main looper and services, through AndroidSystem) until stopped or for
 * the given time, printing what the screen shows whenever it changes.
 *
 *   AppHost [--server <port>] [--device-type <n>] [--link <deep link>] [--printer Zebra|GPrint]
 *           [--fake] [--seconds <n>]
 *
 * --server starts the label server stand-in on that port (0: any) and delivers its deep link for a
 * device of the given type; --printer chooses the driver in the settings and starts that printer's
 * stand-in (the Zebra one on this machine's port 9100, its labels in target/zebra-labels, with the
 * printer IP setting pointing at 127.0.0.1; the GPrinter one bonded over Robolectric's Bluetooth, its
 * labels in target/gprinter-labels); --fake ticks the settings screen's fake printer box.
 */
package com.velrevik.host

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrevik.labelprinter.entity.LabelPrintingFaked
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun run() {
        val args = System.getProperty(ARGS).orEmpty().split(' ').filter { it.isNotEmpty() }
        fun option(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
        val end = option("--seconds")?.toLong()?.let { System.currentTimeMillis() + it * 1000 } ?: Long.MAX_VALUE

        var link = option("--link")
        val server = option("--server")?.let { LabelServer().start(it.toInt()) }
        server?.let {
            link = it.deepLink(it.issueToken(option("--device-type")?.toInt() ?: 0))
            println("host: label server stand-in on port ${it.port}; send labels with")
            println("  curl -X POST http://127.0.0.1:${it.port}/stand-in/print -d '{\"target\":\"Print\",\"label\":{...}}'")
        }
        option("--printer")?.let { printer ->
            val settings = RuntimeEnvironment.getApplication().getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE)
            settings.edit().putString("CHOSEN_PRINTER", printer).apply()
            if (printer == "GPrint") GPrinterStandIn(File("target/gprinter-labels"))
            if (printer == "Zebra") {
                ZebraPrinterStandIn(9100, File("target/zebra-labels"))
                settings.edit().putString("PRINTER_IP", "127.0.0.1").apply()
            }
        }

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity2::class.java, launcher).setup()
        val activity = controller.get()
        if ("--fake" in args) {
            val navigation = activity.findViewById<BottomNavigationView>(R.id.nav_view)
            navigation.selectedItemId = R.id.navigation_notifications
            AndroidSystem.pump()
            activity.findViewById<CheckBox>(R.id.useFakePrinter).isChecked = true
            navigation.selectedItemId = R.id.navigation_dashboard
        }
        var shown = ""
        while (System.currentTimeMillis() < end) {
            AndroidSystem.pump(100)
            link?.let {
                println("host: delivering $it")
                controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                link = null
            }
            val screen = describe(activity.window.decorView)
            if (screen != shown) {
                println("screen: $screen")
                shown = screen
            }
        }
    }

    /** The registration state, the printer state and the fake-printed list, as the screen shows them. */
    private fun describe(root: View): String {
        fun text(id: Int) = root.findViewById<TextView>(id)?.takeIf { it.isShown }?.text
        val list = root.findViewById<ListView>(R.id.labelsPrintingFakedView)?.takeIf { it.isShown }
        val faked = list?.adapter?.let { adapter ->
            (0 until adapter.count).map { (adapter.getItem(it) as LabelPrintingFaked).let { label -> "${label.stickerInfo} ${label.at}" } }
        }
        return when {
            list != null -> "dashboard | registration: ${text(R.id.device_registration_status)} | printer: " +
                "${text(R.id.printer_connection_status)} | fake printed: $faked"
            root.findViewById<View>(R.id.useFakePrinter)?.isShown == true -> "settings"
            else -> "starting"
        }
    }

    companion object {
        private const val ARGS = "host.args"

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty(ARGS, args.joinToString(" "))
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
