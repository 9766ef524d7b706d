/*
 * Controls the print service from outside by sending Intents to the service class picked by a
 * stored version number. The version is kept in a private SharedPreferences file. getServiceClass
 * reads it on every call and hands it to VersionResolver, so each start, stop or print request
 * goes to the class resolved at that moment. Whether the service is running is found by scanning
 * ActivityManager's running services for that class's name. Start, stop, informService and
 * clearPrintBuffer use that check, while the print and restart calls send their Intents without
 * it.
 */
package com.velrevik.printer.core

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.velrevik.printer.core.entity.Payload
import com.velrevik.printer.coreapi.PrintParams
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PrintServiceApi(private val context: Context) {

    private val logger: Logger = LoggerFactory.getLogger(PrintServiceApi::class.java.simpleName)

    private val sharedPreferences by lazy {
        context.getSharedPreferences(PRINTER_SERVICE_SHARED_PREFS, Context.MODE_PRIVATE)
    }

    private fun getServiceClass(): Class<out PrintServiceInterface> {
        // Falls back to 2 when nothing is stored. initVersion instead reads with default 0, so it
        // can tell that no version has been written yet.
        val currentVersion = sharedPreferences.getInt(PRINTER_SERVICE_VERSION, 2)
        return VersionResolver.getVersion(currentVersion)
    }

    fun changeConfiguration(serviceVersion: Int) {
        val currentVersion = sharedPreferences.getInt(PRINTER_SERVICE_VERSION, 2)
        if (currentVersion != serviceVersion) {
            logger.info("changeConfiguration from $currentVersion to $serviceVersion")
            // Read before the version changes, because getServiceClass resolves from the stored
            // version and would afterwards check the new class rather than the one that was
            // running.
            val serviceRunning = isServiceRunning(getServiceClass())

            // 1. Stop running service
            stopService()

            // 2. Change version in shared preferences
            changeVersion(serviceVersion)

            // 3. Start service again if it was running before
            if(serviceRunning) {
                startService()
            }
        }
    }

    fun initVersion(version: Int) {
        val currentVersion = sharedPreferences.getInt(PRINTER_SERVICE_VERSION, 0)
        // Writes only when the key is absent, so a value already saved (say 3 from
        // changeConfiguration) survives a later initVersion(2).
        if(currentVersion == 0) {
            changeVersion(version)
        }
    }

    private fun changeVersion(newVersion: Int) {
        // apply() updates the in-memory preferences at once and persists to disk in the
        // background, so a getServiceClass call right after already sees newVersion.
        sharedPreferences.edit().putInt(PRINTER_SERVICE_VERSION, newVersion).apply()
    }

    fun stopService() {
        if (isServiceRunning(getServiceClass())) {
            // Stopping goes through an action Intent handled by the service, not
            // context.stopService, and only when the service is found running.
            this.informService(ACTION_STOP_FOREGROUND_SERVICE)
        }
    }

    fun startService() {
        if (!isServiceRunning(getServiceClass())) {
            val startIntent = Intent(context, getServiceClass())
            startIntent.action = ACTION_CONNECT_TO_DRIVER
            // From Android O on, a background app must use startForegroundService, and the started
            // service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startIntent)
            } else {
                context.startService(startIntent)
            }
        }
    }

    fun restartService() {
        // Runs with no running-state check and restarts through plain startService, not the
        // foreground variant used by startService.
        context.stopService(Intent(context, getServiceClass()))
        context.startService(Intent(context, getServiceClass()))
    }

    fun printFakeSticker(intent: Intent) {
        val stickerId = intent.getStringExtra(STICKER_ID)
        val stickerInfo = intent.getStringExtra(STICKER_INFO)
        val payload = intent.getParcelableExtra<Payload?>(PAYLOAD)
        // The PrintParams extra is read and forwarded under the same literal key,
        // "ROTATION_ANGLE", unlike the other extras, which use the shared constants.
        val printParams = intent.getParcelableExtra<PrintParams?>("ROTATION_ANGLE")
        val templateFileName = intent.getStringExtra(TEMPLATE)
        // No running check here, so this Intent may also start the service.
        context.startService(Intent(context, getServiceClass()).apply {
            action = ACTION_FAKE_PRINT
            putExtra(STICKER_INFO, stickerInfo)
            putExtra(STICKER_ID, stickerId)
            putExtra(PAYLOAD, payload)
            putExtra("ROTATION_ANGLE", printParams)
            putExtra(TEMPLATE, templateFileName)
        })
    }

    fun printSticker(intent: Intent) {
        val stickerId = intent.getStringExtra(STICKER_ID)
        val payload = intent.getParcelableExtra<Payload?>(PAYLOAD)
        val printParams = intent.getParcelableExtra<PrintParams?>("ROTATION_ANGLE")
        // Defaults to one copy when the caller set no count.
        val stickerCount = intent.getIntExtra(STICKER_COUNT, 1)
        val templateFileName = intent.getStringExtra(TEMPLATE)
        context.startService(Intent(context, getServiceClass()).apply {
            action = ACTION_PRINT_PICTURE
            putExtra(STICKER_ID, stickerId)
            putExtra(PAYLOAD, payload)
            putExtra("ROTATION_ANGLE", printParams)
            putExtra(STICKER_COUNT, stickerCount)
            putExtra(TEMPLATE, templateFileName)
        })
    }

    /**
     * Returns true only when the service was found running and the Intent was sent, and false
     * otherwise.
     */
    fun informService(action: String): Boolean {
        return if (isServiceRunning(getServiceClass())) {
            context.startService(Intent(context, getServiceClass()).apply {
                this.action = action
            })
            true
        } else {
            false
        }
    }

    fun clearPrintBuffer() {
        val clearBufferInt = Intent(context, getServiceClass())
        clearBufferInt.action = "ACTION_CLEAR_BUFFER"
        if (isServiceRunning(getServiceClass())) {
            context.startService(clearBufferInt)
        }
    }


    private fun isServiceRunning(checkService: Class<out PrintServiceInterface>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE lifts the cap on the returned list. From Android O on, this call lists
        // only the caller's own services. A match compares the class's canonical name with each
        // running component's class name.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (checkService.canonicalName == service.service.className) {
                return true
            }
        }
        return false
    }
}
