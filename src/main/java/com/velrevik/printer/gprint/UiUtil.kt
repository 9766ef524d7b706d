/*
 * Shows a short toast by default or a long one when lengthLong is true; the resource-id variant
 * looks up the string and delegates to the text variant.
 */
package com.velrevik.printer.gprint

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, id: Int, lengthLong: Boolean = false) {
    showToast(context, context.getString(id), lengthLong)
}

fun showToast(context: Context, text: String, lengthLong: Boolean = false) {
    Toast.makeText(context, text, if (lengthLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}
