/*
 * Frame layout that inflates the update-required layout and exposes only a click hook on its
 * button.
 */
package ru.velrevik.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import ru.velrevik.ui.R

class AppUpdateRequiredView : FrameLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_app_update_required, this)
        button = findViewById(R.id.button)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_app_update_required, this)
        button = findViewById(R.id.button)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_app_update_required, this)
        button = findViewById(R.id.button)
    }

    /**
     * Set in every constructor right after inflation; the declaration can sit below them because
     * it has no initializer.
     */
    private val button: Button

    /**
     * The callback gets the clicked button view, and a second call replaces the earlier listener.
     */
    fun setOnUpdateClickListener(callback: (View) -> Unit) = button.setOnClickListener { callback(it) }
}
