/*
 * Holds belt height, length and gap size, with defaults for fixedHeightConst and useDefault.
 */
package com.velrevik.foregroundprinter.application.service

data class PrinterConfiguration(
    val beltHeight: Int,
    val beltLength: Int,
    val gapSize: Int,
    val fixedHeightConst: Int = 0,
    val useDefault: Boolean = true
)
