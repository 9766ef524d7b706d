/*
 * One received label, with callbacks for its start, processing or failure.
 */
package com.velrevik.labelprinter

interface LabelPrintRequest {
    val label: Label

    fun started()

    fun processed()

    fun failed()
}
