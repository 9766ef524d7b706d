package com.velrevik.printer.core

import com.velrevik.printer.core.settings.SettingsActivity

// Keys and actions that PrintServiceApi shares with the services and the settings screen; each
// takes its value from its twin there.
const val PRINTER_SERVICE_SHARED_PREFS = SettingsActivity.PRINTER_SERVICE_SHARED_PREFS
const val PRINTER_SERVICE_VERSION = SettingsActivity.PRINTER_SERVICE_VERSION
const val ACTION_STOP_FOREGROUND_SERVICE = PrintService.ACTION_STOP_FOREGROUND_SERVICE
const val ACTION_CONNECT_TO_DRIVER = PrintService.ACTION_CONNECT_TO_DRIVER
const val ACTION_FAKE_PRINT = PrintService.ACTION_FAKE_PRINT
const val ACTION_PRINT_PICTURE = PrintService.ACTION_PRINT_PICTURE
const val STICKER_ID = PrintService.STICKER_ID
const val STICKER_INFO = PrintService.STICKER_INFO
const val STICKER_COUNT = PrintService.STICKER_COUNT
const val PAYLOAD = PrintService.PAYLOAD
const val TEMPLATE = PrintService.TEMPLATE
