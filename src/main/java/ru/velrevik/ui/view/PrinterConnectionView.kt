/*
 * Compound view that shows printer connection state with a tinted printer icon, a status line and
 * a connect button. Each show method sets the tint and text for one state, then sets isEnabled.
 * Only showNotFound enables the view; every other state disables it. isEnabled is set on this
 * frame only, so the connect button's own enabled state is untouched. Its visibility and click
 * handler are set through separate methods, so callers must set them along with the state.
 */
package ru.velrevik.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import ru.velrevik.ui.R

class PrinterConnectionView : FrameLayout {
    private val panel: ConstraintLayout
    private val image: ImageView
    private val connectionStatus: TextView
    private val btnConnect: Button

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_printer_connection, this)
        panel = findViewById(R.id.printer_status_panel)
        image = findViewById(R.id.printer_image)
        connectionStatus = findViewById(R.id.printer_connection_status)
        btnConnect = findViewById(R.id.btnConnect)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_printer_connection, this)
        panel = findViewById(R.id.printer_status_panel)
        image = findViewById(R.id.printer_image)
        connectionStatus = findViewById(R.id.printer_connection_status)
        btnConnect = findViewById(R.id.btnConnect)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_printer_connection, this)
        panel = findViewById(R.id.printer_status_panel)
        image = findViewById(R.id.printer_image)
        connectionStatus = findViewById(R.id.printer_connection_status)
        btnConnect = findViewById(R.id.btnConnect)
    }

    /**
     * Replaces any earlier listener; the clicked view is not passed to clickAction.
     */
    fun onConBtnClick(clickAction: () -> Unit) = btnConnect.setOnClickListener { clickAction() }
    fun showConBtn() {btnConnect.visibility = VISIBLE}
    fun hideConBtn() {btnConnect.visibility = GONE}

    /**
     * Searching and reconnecting share the blue tint and differ only in their status text.
     */
    fun showPrinterSearching() {
        DrawableCompat.setTint(
            image.drawable,
            ContextCompat.getColor(context, android.R.color.holo_blue_dark)
        )
        connectionStatus.setText(R.string.connection)
        isEnabled = false
    }

    fun showPrinterReconnecting() {
        DrawableCompat.setTint(
            image.drawable,
            ContextCompat.getColor(context, android.R.color.holo_blue_dark)
        )
        connectionStatus.setText(R.string.reconnecting)
        isEnabled = false
    }

    fun showPrinterPrinting() {
        // Printing, connected and not connected all use the colorPrimary tint, so only the text
        // tells these three apart.
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, R.color.colorPrimary))
        connectionStatus.setText(R.string.printing)
        isEnabled = false
    }

    fun showPrinterNotReady() {
        // Not ready is the one state tinted with colorAccent.
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, R.color.colorAccent))
        connectionStatus.setText(R.string.not_ready)
        isEnabled = false
    }

    fun showPrinterConnected() {
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, R.color.colorPrimary))
        connectionStatus.setText(R.string.connected)
        isEnabled = false
    }

    fun showPrinterNotConnected() {
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, R.color.colorPrimary))
        connectionStatus.setText(R.string.not_connected)
        isEnabled = false
    }

    /**
     * Gray tint; this is the one state that leaves the frame enabled.
     */
    fun showNotFound() {
        DrawableCompat.setTint(
            image.drawable,
            ContextCompat.getColor(context, android.R.color.darker_gray)
        )
        connectionStatus.setText(R.string.not_found)
        isEnabled = true
    }

}
