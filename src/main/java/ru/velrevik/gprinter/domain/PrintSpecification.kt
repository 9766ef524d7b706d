/*
 * Label width, height and inter-label gap handed to PrintDrawer.draw.
 */
package ru.velrevik.gprinter.domain

data class PrintSpecification (
        val width: Int,
        val height: Int,
        val gap: Int
)
