// Replacement for the Zebra Link-OS SDK's PrinterStatus (com.zebra.sdk.printer), which no
// registry serves: the flags ZebraPrintDriver reads, taken from the printer's answer to the ZPL
// host status query ~HS.
package com.zebra.sdk.printer

import com.zebra.sdk.comm.ConnectionException

/**
 * The ~HS answer is three STX...ETX framed lines of comma separated fields:
 * 1: communication settings, paper out, pause, label length, formats in buffer, buffer full,
 *    diagnostic mode, partial format, unused, corrupt RAM, under temperature, over temperature;
 * 2: function settings, unused, head up, ribbon out, ... ;
 * 3: password, static RAM.
 */
class PrinterStatus internal constructor(answer: String) {
    val isPaperOut: Boolean
    val isPaused: Boolean
    val isReceiveBufferFull: Boolean
    val isPartialFormatInProgress: Boolean
    val isHeadCold: Boolean
    val isHeadTooHot: Boolean
    val isHeadOpen: Boolean
    val isRibbonOut: Boolean
    val isReadyToPrint: Boolean

    init {
        val lines = frames(answer)
        if (lines.size < 2) throw ConnectionException("Malformed host status: $answer")
        val first = lines[0].split(',').map { it.trim() }
        val second = lines[1].split(',').map { it.trim() }
        if (first.size < 12 || second.size < 4) throw ConnectionException("Malformed host status: $answer")
        isPaperOut = first[1] == "1"
        isPaused = first[2] == "1"
        isReceiveBufferFull = first[5] == "1"
        isPartialFormatInProgress = first[7] == "1"
        isHeadCold = first[10] == "1"
        isHeadTooHot = first[11] == "1"
        isHeadOpen = second[2] == "1"
        isRibbonOut = second[3] == "1"
        isReadyToPrint = !(isPaperOut || isPaused || isReceiveBufferFull || isPartialFormatInProgress ||
            isHeadCold || isHeadTooHot || isHeadOpen || isRibbonOut)
    }

    internal companion object {
        const val STX = '\u0002'
        const val ETX = '\u0003'

        fun frames(answer: String): List<String> =
            Regex("$STX([^$ETX]*)$ETX").findAll(answer).map { it.groupValues[1] }.toList()
    }
}
