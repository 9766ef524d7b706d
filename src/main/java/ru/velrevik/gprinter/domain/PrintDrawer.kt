/*
 * Contract turning a print specification and layout data into a printer-ready image.
 */
package ru.velrevik.gprinter.domain

interface PrintDrawer {
    fun draw(printSpecification: PrintSpecification, drawableLayoutResourceData: DrawableLayoutResourceData): PrinterBinaryImage
}
