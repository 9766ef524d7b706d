/*
 * Singleton print result reporting an opened printer head, code HEAD_OPENED.
 */
package ru.velrevik.gprinter.domain

object HeadOpenedLabelPrintResult : LabelPrintResult("HEAD_OPENED", "Head opened")
