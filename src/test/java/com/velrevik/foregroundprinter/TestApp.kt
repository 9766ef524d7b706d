package com.velrevik.foregroundprinter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService
import com.velrevik.foregroundprinter.application.service.template.TemplateDao
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2
import com.velrevik.foregroundprinter.di.modules.BaseModule
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import com.velrevik.infrastructure.api.ConnectionProvider
import com.velrevik.labelprinter.entity.LabelPrintingFaked
import io.realm.Realm
import org.robolectric.Robolectric

/** Test helper: the app launched as Android does, worked through its screens. */
class TestApp {
    val controller = Robolectric.buildActivity(MainActivity2::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
    val activity: MainActivity2 get() = controller.get()

    init {
        AndroidSystem.pumpUntil { ForegroundPrinterService::class.java.name in AndroidSystem.services }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun open(tab: Int) {
        view<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        AndroidSystem.pump()
    }

    /** Ticks the settings screen's fake printer box. */
    fun useFakePrinter() {
        open(R.id.navigation_notifications)
        view<CheckBox>(R.id.useFakePrinter).isChecked = true
        open(R.id.navigation_dashboard)
    }

    fun deliver(link: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        AndroidSystem.pump()
    }

    /** Registers by the server's deep link and waits until the hub has the device and the templates are stored. */
    fun register(server: LabelServer, token: String) {
        deliver(server.deepLink(token))
        AndroidSystem.pumpUntil(30_000) { token in server.connectedTokens && storedTemplates().isNotEmpty() }
    }

    val connection get() = ConnectionProvider(activity.getSharedPreferences("db", Context.MODE_PRIVATE), appVersion)

    val registration: String get() = view<TextView>(R.id.device_registration_status).text.toString()

    val fakePrinted: List<LabelPrintingFaked>
        get() = view<ListView>(R.id.labelsPrintingFakedView).adapter
            .let { adapter -> (0 until adapter.count).map { adapter.getItem(it) as LabelPrintingFaked } }

    fun storedTemplates(): List<TemplateDao> =
        Realm.getInstance(BaseModule().providesRealmConfig()).where(TemplateDao::class.java).findAll()
}
