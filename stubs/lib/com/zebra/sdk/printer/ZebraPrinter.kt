// Replacement for the Zebra Link-OS SDK's printer object (com.zebra.sdk.printer), which no
// registry serves: talks ZPL over the connection, ~HS for the status and ^GFA for an image.
package com.zebra.sdk.printer

import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.graphics.internal.ZebraImageAndroid

import android.graphics.Color

class ZebraPrinter internal constructor(private val connection: Connection) {

    /**
     * Asks the printer with ~HS and waits for its three status lines.
     */
    val currentStatus: PrinterStatus
        @Throws(ConnectionException::class)
        get() {
            val answer = connection.sendAndWaitForResponse(HOST_STATUS.toByteArray(Charsets.US_ASCII), STATUS_TIMEOUT_MILLIS) {
                PrinterStatus.frames(String(it, Charsets.ISO_8859_1)).size >= STATUS_LINES
            }
            return PrinterStatus(String(answer, Charsets.ISO_8859_1))
        }

    /**
     * Sends the image at x, y dots as a ZPL graphic field, scaled to width × height dots (the
     * image's own size where one is 0 or less), 1 bit a dot: a dark, opaque pixel is a black dot.
     * Unless insideFormat, the field is sent as a label format of its own.
     */
    @Throws(ConnectionException::class)
    fun printImage(image: ZebraImageAndroid, x: Int, y: Int, width: Int, height: Int, insideFormat: Boolean) {
        val bitmap = image.bitmap
        val dotsWide = if (width > 0) width else bitmap.width
        val dotsHigh = if (height > 0) height else bitmap.height
        val rowBytes = (dotsWide + 7) / 8
        val row = IntArray(bitmap.width)
        val data = StringBuilder(rowBytes * dotsHigh * 2)
        for (dotY in 0 until dotsHigh) {
            bitmap.getPixels(row, 0, bitmap.width, 0, dotY * bitmap.height / dotsHigh, bitmap.width, 1)
            for (byteIndex in 0 until rowBytes) {
                var byte = 0
                for (bit in 0 until 8) {
                    val dotX = byteIndex * 8 + bit
                    if (dotX < dotsWide && isBlack(row[dotX * bitmap.width / dotsWide])) {
                        byte = byte or (0x80 shr bit)
                    }
                }
                data.append(HEX[byte shr 4]).append(HEX[byte and 0x0F])
            }
        }
        val total = rowBytes * dotsHigh
        val field = "^FO$x,$y^GFA,$total,$total,$rowBytes,$data^FS"
        connection.write((if (insideFormat) field else "^XA$field^XZ").toByteArray(Charsets.US_ASCII))
    }

    private fun isBlack(pixel: Int): Boolean {
        val luminance = (RED * Color.red(pixel) + GREEN * Color.green(pixel) + BLUE * Color.blue(pixel)).toInt()
        return Color.alpha(pixel) >= 128 && luminance < 128
    }

    private companion object {
        const val HOST_STATUS = "~HS"
        const val STATUS_LINES = 3
        const val STATUS_TIMEOUT_MILLIS = 5000
        const val HEX = "0123456789ABCDEF"
        const val RED = 0.299
        const val GREEN = 0.587
        const val BLUE = 0.114
    }
}
