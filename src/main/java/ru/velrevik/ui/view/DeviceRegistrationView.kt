/*
 * Compound view that shows device registration state with an icon, a status line and an overflow
 * menu button. Callers pick one of three show methods to set the state. Each sets the icon tint,
 * the status text, the menu button's visibility and whether the whole view takes clicks. The menu
 * is visible and the view is not clickable when registered or recovering. When unregistered the
 * menu is gone and the view is clickable, so onClick handlers are meant for registration and
 * revoke goes through the menu.
 */
package ru.velrevik.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import ru.velrevik.ui.R

class DeviceRegistrationView : FrameLayout {

    private val image: ImageView
    private val status: TextView
    private val menuButton: View

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_device_registration, this)
        image = findViewById(R.id.device_registration_image)
        status = findViewById(R.id.device_registration_status)
        menuButton = findViewById(R.id.menu)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_device_registration, this)
        image = findViewById(R.id.device_registration_image)
        status = findViewById(R.id.device_registration_status)
        menuButton = findViewById(R.id.menu)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_device_registration, this)
        image = findViewById(R.id.device_registration_image)
        status = findViewById(R.id.device_registration_status)
        menuButton = findViewById(R.id.menu)
    }

    /**
     * The platform's setOnClickListener makes a view clickable, so calling this after
     * showRegistered or showAuthRecovering turns clicks back on; register it before calling the
     * show methods.
     */
    fun onClick(l: (View) -> Unit) = setOnClickListener { l(it) }

    fun onRevokeClick(l: (View) -> Unit) =
        menuButton.setOnClickListener {
            // A new popup is built on each tap and anchored to the menu button. Every item click
            // returns true to mark it handled, but only the revoke item calls l, which gets the
            // menu button view.
            PopupMenu(this@DeviceRegistrationView.context, it)
                .apply {
                    inflate(R.menu.menu_auth)
                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.revoke -> l.invoke(it)
                        }
                        return@setOnMenuItemClickListener true
                    }
                }
                .show()
        }

    fun showRegistration() {
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, android.R.color.darker_gray))
        status.setText(R.string.auth_unregister)
        menuButton.visibility = GONE
        isClickable = true
    }

    fun showAuthRecovering() {
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, android.R.color.holo_red_light))
        status.setText(R.string.auth_recovering)
        // Recovering keeps the menu so the registration can still be revoked, while the red tint
        // marks the state.
        menuButton.visibility = VISIBLE
        isClickable = false
    }

    /**
     * With the default null, the status is the label alone.
     */
    fun showRegistered(deviceType: String? = null) {
        DrawableCompat.setTint(image.drawable, ContextCompat.getColor(context, R.color.colorPrimary))
        // A non-null type is added after one space, so a type of "X" gives the registered label, a
        // space, then X.
        status.text = listOfNotNull(resources.getString(R.string.auth_register), deviceType).joinToString(" ")
        menuButton.visibility = VISIBLE
        isClickable = false
    }
}
