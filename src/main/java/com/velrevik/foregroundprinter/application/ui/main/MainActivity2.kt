/*
 * Hosts a screen with bottom navigation and turns incoming deep links into device registration
 * requests. onCreate injects dependencies, attaches the activity to the presenter, sets up the
 * navigation controller and action bar, and then reads the launching intent. onNewIntent reads
 * later intents the same way. A link that passes the checks sends its address, port, token and
 * skip flag to the presenter, which then calls openDashboardScreen.
 */
package com.velrevik.foregroundprinter.application.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.velrevik.foregroundprinter.PrinterApplication
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.databinding.ActivityMain2Binding
import com.google.android.material.bottomnavigation.BottomNavigationView
import javax.inject.Inject

class MainActivity2 : AppCompatActivity() {
    private lateinit var binding: ActivityMain2Binding
    @Inject lateinit var presenter: MainPresenter
    var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as PrinterApplication).appComponent.inject(this)
        presenter.attachView(this)
        super.onCreate(savedInstanceState)

        binding = ActivityMain2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        val navView: BottomNavigationView = binding.navView

        // The controller is also kept in a field so that openDashboardScreen can navigate later;
        // the field stays null until this line runs.
        val navController = findNavController(R.id.nav_host_fragment_activity_main2).also { this.navController = it }
        // Passing each menu ID as a set of Ids because each menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_dashboard, R.id.navigation_notifications
            )
        ).setOpenableLayout(null).setFallbackOnNavigateUpListener {
            // Returning false reports an up navigation with no parent destination as not handled.
            false
        }.build()

        navController.navigate(R.id.navigation_dashboard)
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        binding.appUpdateRequiredView.visibility = View.GONE
        // A deep link that starts the activity registers as one that reaches it running; a
        // recreated activity does not register again.
        if (savedInstanceState == null) handleDeviceRegistration(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeviceRegistration(intent)
    }

    private fun handleDeviceRegistration(intent: Intent?) {
        val uri = intent?.data ?: return

        val scheme = uri.scheme
        val address = uri.host
        // Uri.port gives -1 when the link has no port, so "host:9100" yields 9100 and a bare
        // "host" yields null.
        val port = uri.port.takeIf { port -> port != -1 }
        val token = uri.getQueryParameter("token")
        // A missing value or anything except "true" in any letter case gives false, so "TRUE"
        // gives true and "yes" gives false.
        val skipNegotiation = (uri.getQueryParameter("skipNegotiation") ?: "").equals("true", ignoreCase = true)

        // The when is used only for its early returns: the first failing check drops the link
        // silently.
        when {
            scheme != "dodo-labelprinter-mobile-app" -> return
            address.isNullOrEmpty() -> return
            token.isNullOrEmpty() -> return
        }

        // This line is reached only with the expected scheme and a non-empty address and token,
        // and those checks let address and token pass as non-null.
        presenter.handleDeviceRegistration(address, port, token, skipNegotiation)
    }

    /**
     * The safe call does nothing if this runs before onCreate has set navController.
     */
    fun openDashboardScreen(){
        navController?.navigate(R.id.navigation_dashboard)
    }
}
