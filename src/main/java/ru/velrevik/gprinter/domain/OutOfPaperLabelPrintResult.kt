/*
 * Singleton result signalling the printer ran out of paper, OUT_OF_PAPER.
 */
package ru.velrevik.gprinter.domain

object OutOfPaperLabelPrintResult : LabelPrintResult("OUT_OF_PAPER", "Out of paper")
