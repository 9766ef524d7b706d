/*
 * Closed set of print outcomes; toString gives technical code, not readable text.
 */
package ru.velrevik.gprinter.domain

sealed class LabelPrintResult(private val technicalDescription: String, val humanReadableDescription: String) {

    override fun toString(): String {
        return technicalDescription
    }
}
