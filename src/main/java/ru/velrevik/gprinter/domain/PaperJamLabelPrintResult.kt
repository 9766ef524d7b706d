/*
 * Singleton result signalling a paper jam during label printing, PAPER_JAM.
 */
package ru.velrevik.gprinter.domain

object PaperJamLabelPrintResult : LabelPrintResult("PAPER_JAM", "Paper jam")
