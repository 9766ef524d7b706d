/*
 * Layout resource id plus a mutable map from Int keys to strings.
 */
package ru.velrevik.gprinter.domain

data class DrawableLayoutResourceData(
        val layoutResId: Int,
        val layoutResourcesMap: MutableMap<Int, String>
)
