/*
 * Turns the raw message text of a printer broadcast into a typed PrinterMessage.
 * PrinterMessageReceiver calls it for each broadcast it gets. Most strings map one-to-one to
 * singleton objects, and a few change name, such as REQUEST_BLUETOOTH_ON to REQUEST_BLUETOOTH. The
 * toast and fake-sticker cases also take data from the same Intent.
 */
@file:JvmName("PrinterCommunicationUtilKt")

package com.velrevik.foregroundprinter.util

import android.content.Intent

import java.util.logging.Logger

import org.slf4j.LoggerFactory

fun mapRawPrinterMessage(message: String, data: Intent): PrinterMessage =
        when (message) {
            "NOT_READY" -> PrinterMessage.NOT_READY
            "DISCONNECTED" -> PrinterMessage.DISCONNECTED
            "PRINTING" -> PrinterMessage.PRINTING
            "CONNECTED" -> PrinterMessage.CONNECTED
            "CONNECTING" -> PrinterMessage.CONNECTING
            "RECONNECTING" -> PrinterMessage.RECONNECTING
            "REQUEST_BLUETOOTH_ON" -> PrinterMessage.REQUEST_BLUETOOTH
            "SHOW_TOAST_INFO" -> {
                // If the TEXT_FOR_TOAST extra is missing, the toast gets empty text instead of
                // null.
                PrinterMessage.SHOW_TOAST_INFO(data.getStringExtra("TEXT_FOR_TOAST") ?: "")
            }
            "PRINT_FAKE_STICKER" -> PrinterMessage.PRINT_FAKE_STICKER(data)
            "REQUEST_WIFI_ON" -> PrinterMessage.REQUEST_WIFI
            else -> {
                // The logger is named after the simple name of the java.util.logging Logger class,
                // not after this file.
                LoggerFactory.getLogger(Logger::class.java.simpleName)
                        .info("mapRawPrinterMessage: Unsupported message $message")
                // Any unmatched text, including an empty string, is kept verbatim for later
                // inspection.
                PrinterMessage.Unsupported(message)
            }
        }
