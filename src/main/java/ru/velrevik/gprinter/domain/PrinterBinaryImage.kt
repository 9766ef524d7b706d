/*
 * Rasterised label: width and height plus the black-and-white bytes from GpUtils.
 */
package ru.velrevik.gprinter.domain

data class PrinterBinaryImage(
        val width: Int,
        val height: Int,
        val data: ByteArray
)
