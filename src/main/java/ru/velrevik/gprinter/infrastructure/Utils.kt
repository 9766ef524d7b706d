/*
 * Shows the view when true, otherwise hides it without reserving layout space.
 */
package ru.velrevik.gprinter.infrastructure

import android.view.View

fun View.switchVisibility(shouldBeVisible: Boolean) {
    this.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
}
