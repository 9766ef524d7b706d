package com.velrevik.foregroundprinter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService
import com.velrevik.foregroundprinter.application.service.template.TemplateDao
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.velrevik.foregroundprinter.di.modules.BaseModule
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import com.velrevik.host.ZebraPrinterStandIn
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.labelprinter.entity.LabelPrintingFaked
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The app launched from its launcher intent, driven through its screen; close() stops it and the stand-ins. */
class LaunchedApp : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()!!
    /**
     * This is the same preference file that SettingsRepositoryTest hands to SettingsRepository for
     * its printer settings.
     */
    val settings = app.getSharedPreferences("PRINTER_SERVICE_SHARED_PREFS", Context.MODE_PRIVATE)!!
    private val closeables = mutableListOf<AutoCloseable>()
    val controller by lazy {
        Robolectric.buildActivity(MainActivity2::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
    }
    /**
     * Always the controller's current instance, so after controller.recreate() the view lookups
     * reach the new activity.
     */
    val activity: MainActivity2 get() = controller.get()

    /** A Zebra printer on this machine; [chosen]: set in the settings as the driver reads them. */
    fun zebra(chosen: Boolean = true) = apply {
        closeables += ZebraPrinterStandIn(9100)
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // activity launched afterwards reads these values.
        if (chosen) settings.edit().putString("CHOSEN_PRINTER", "Zebra").putString("PRINTER_IP", "127.0.0.1").apply()
    }

    fun launch() = apply {
        controller.setup()
        AndroidSystem.pumpUntil { ForegroundPrinterService::class.java.name in AndroidSystem.services }
    }

    /** Registers with a label server stand-in by its deep link, until the dashboard shows it. */
    fun register() {
        // Port 0 lets the system pick a free port. The server is added to closeables so close()
        // stops it. Token type 0 is the one DeviceRegistrationTest shows as Label Printer.
        val server = LabelServer().start(0).also { closeables += it }
        register(server, server.issueToken(0))
        // The overload below returns once templates are stored; this one also waits for the
        // dashboard text to start with Registered.
        AndroidSystem.pumpUntil(30_000) { registration?.startsWith("Registered") == true }
    }

    /** Registers with [server] by its deep link, until the hub has the device and the templates are stored. */
    fun register(server: LabelServer, token: String) {
        deliver(server.deepLink(token))
        // Waits up to 30 seconds for two conditions at once: the server lists the token as
        // connected, and at least one template row is stored.
        AndroidSystem.pumpUntil(30_000) { token in server.connectedTokens && storedTemplates().isNotEmpty() }
    }

    fun deliver(link: String) {
        // newIntent hands the link to the running activity through onNewIntent;
        // DeviceRegistrationTest covers a link that starts the app.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        AndroidSystem.pump()
    }

    /** Ticks the settings screen's fake printer box. */
    fun useFakePrinter() {
        tab(R.id.navigation_notifications)
        // The box is reached only after switching to the settings tab; the helper then returns to
        // the dashboard.
        view<CheckBox>(R.id.useFakePrinter).isChecked = true
        tab(R.id.navigation_dashboard)
    }

    /**
     * A new provider is built on every read from the db preferences, so it shows what registration
     * saved by then.
     */
    val connection get() = ConnectionProvider(app.getSharedPreferences("db", Context.MODE_PRIVATE), appVersion)

    val registration get() = text(R.id.device_registration_status)

    /**
     * Casts every adapter item to LabelPrintingFaked. It throws if the list view is not in the
     * current layout.
     */
    val fakePrinted: List<LabelPrintingFaked>
        get() = view<ListView>(R.id.labelsPrintingFakedView).adapter
            .let { adapter -> (0 until adapter.count).map { adapter.getItem(it) as LabelPrintingFaked } }

    /**
     * Each call opens a Realm with the app's configuration from BaseModule and returns every
     * stored TemplateDao row.
     */
    fun storedTemplates(): List<TemplateDao> =
        Realm.getInstance(BaseModule().providesRealmConfig()).where(TemplateDao::class.java).findAll()

    fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Returns null when the view is not in the current layout, so a poll on it keeps waiting
     * instead of throwing.
     */
    fun text(id: Int) = activity.findViewById<TextView?>(id)?.text?.toString()

    fun tab(id: Int) {
        view<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        AndroidSystem.pump()
    }

    fun select(id: Int, item: String) = view<Spinner>(id).run {
        // first throws NoSuchElementException when no adapter item equals item, which fails the
        // test at once.
        setSelection((0 until adapter.count).first { adapter.getItem(it) == item })
        AndroidSystem.pump()
    }

    override fun close() {
        AndroidSystem.reset()
        closeables.forEach { it.close() }
    }
}

/**
 * Depth-first search that starts with the receiver itself. It returns the first view of type that
 * passes match, checking children in index order, and null when none does.
 */
fun <T : View> View.find(type: Class<T>, match: (T) -> Boolean = { true }): T? = when {
    type.isInstance(this) && match(type.cast(this)) -> type.cast(this)
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type, match) }
    else -> null
}
