/*
 * ArrayAdapter that can overwrite a text view in each closed-spinner row with a fixed string
 * resource, set through setLabel.
 */
package ru.velrevik.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes

class SettingSpinnerAdapter<T> : ArrayAdapter<T> {

    /**
     * Both ids start as null, and getView changes a row only when both have been set.
     */
    var titleViewResId: Int? = null
    var titleResId: Int? = null

    constructor(context: Context, resource: Int, textViewResourceId: Int, objects: List<T>) : super(
        context,
        resource,
        textViewResourceId,
        objects
    )

    fun setLabel(@IdRes titleViewResId: Int, @StringRes titleResId: Int) {
        this.titleResId = titleResId
        this.titleViewResId = titleViewResId
    }

    /**
     * Only the selected-item view is changed. ArrayAdapter builds dropdown rows in
     * getDropDownView, which is not overridden, so they keep their normal item text. If the id is
     * not found in the row, the safe call skips it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = super.getView(position, convertView, parent)
        if (titleViewResId != null && titleResId != null) {
            view.findViewById<TextView>(titleViewResId!!)?.setText(titleResId!!)
        }

        return view
    }

}
