// Device stand-in, not the printer: a GPrinter label printer at the far end of Robolectric's
// Bluetooth. It turns the default adapter on, bonds a device named as the driver looks for, and
// serves the SPP socket the driver opens on it (Robolectric hands every createRfcommSocket call the
// same socket; when the driver closes it, the stand-in takes a fresh one for the next connection).
// It answers the status query ESC ! ? with one status byte from its own state (ready, cover open,
// paper error, paused), reads the TSPL it is sent (SIZE, GAP, CLS, BITMAP, PRINT; other commands
// are skipped) and keeps each printed label in memory and as a PNG file in the folder given.
package com.velrevik.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.Collections
import java.util.UUID
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class GPrinterStandIn(private val labelFolder: File? = null) : Closeable {

    /** One BITMAP of a label: where it was placed and its dots, black on white. */
    class PrintedBitmap(val x: Int, val y: Int, val image: BufferedImage)

    /**
     * One printed label: its SIZE and GAP (millimetres), the PRINT copies, its bitmaps, and the
     * command lines of its job in the order sent (a BITMAP line up to its data).
     */
    class PrintedLabel(
        val width: Int, val height: Int, val gap: Int, val copies: Int,
        val bitmaps: List<PrintedBitmap>, val commands: List<String>
    )

    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(ADDRESS)

    @Volatile var coverOpen = false
    @Volatile var paperError = false
    @Volatile var paused = false

    private val printed: MutableList<PrintedLabel> = Collections.synchronizedList(mutableListOf())
    @Volatile private var closed = false

    /** The labels printed so far, oldest first. */
    val labels: List<PrintedLabel> get() = synchronized(printed) { printed.toList() }

    // label being built: SIZE, GAP, the bitmaps since the last CLS, the lines since the last PRINT
    private var size = listOf(0, 0)
    private var gap = 0
    private val bitmaps = mutableListOf<PrintedBitmap>()
    private val lines = mutableListOf<String>()

    init {
        labelFolder?.mkdirs()
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(NAME)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(mutableSetOf(device))
        val first = Link() // before the driver asks for the socket
        Thread({ serveConnections(first) }, "gprinter-stand-in").apply { isDaemon = true }.start()
    }

    override fun close() {
        closed = true
    }

    /** The status byte of ESC ! ?: 0 when ready, else a bit for each fault. */
    private fun statusByte(): Int =
        (if (coverOpen) 0x01 else 0) or (if (paperError) 0x04 else 0) or (if (paused) 0x10 else 0)

    private fun serveConnections(first: Link) {
        var link = first
        while (true) {
            try {
                link.serve()
            } catch (e: IOException) {
                // the driver closed the link, or the stand-in was closed
            }
            shadowOf(link.socket).inputStreamFeeder.close()
            if (closed) return
            ShadowBluetoothDevice.reset()
            link = Link()
        }
    }

    /** One connection: the bytes the driver writes, read in order, and the status replies. */
    private inner class Link {
        val socket: BluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        // Robolectric's own pipe holds 1 KB, and its writer then waits up to a second for room
        private val sink = PipedInputStream(PIPE_BYTES).also { shadowOf(socket).setOutputStream(PipedOutputStream(it)) }
        private val feeder = shadowOf(socket).inputStreamFeeder
        private val chunk = ByteArray(4096)
        private var position = 0
        private var count = 0

        fun serve() {
            while (!socket.isConnected) {
                if (closed) throw EOFException("stand-in closed")
                Thread.sleep(POLL_MILLIS)
            }
            while (true) {
                val byte = next()
                when {
                    byte == ESC -> if (next() == '!'.code && next() == '?'.code) {
                        feeder.write(statusByte())
                        feeder.flush()
                    }
                    byte == 0 || byte == '\r'.code || byte == '\n'.code -> {}
                    else -> command(byte)
                }
            }
        }

        /** Reads one TSPL command from its first byte on; a BITMAP header ends at its sixth comma. */
        private fun command(first: Int) {
            val text = StringBuilder().append(first.toChar())
            while (true) {
                val byte = next()
                if (byte == '\n'.code) break
                text.append(byte.toChar())
                if (text.startsWith("BITMAP") && text.count { it == ',' } == 5) break
            }
            val line = text.toString().trim()
            lines.add(line)
            val name = line.substringBefore(' ')
            val numbers = line.substringAfter(' ', "").split(',').mapNotNull { it.filter(Char::isDigit).toIntOrNull() }
            when (name) {
                "SIZE" -> size = numbers
                "GAP" -> gap = numbers[0]
                "CLS" -> bitmaps.clear()
                "BITMAP" -> bitmaps.add(PrintedBitmap(numbers[0], numbers[1], readBitmap(numbers[2], numbers[3])))
                "PRINT" -> {
                    keep(PrintedLabel(size[0], size[1], gap, numbers.firstOrNull() ?: 1, bitmaps.toList(), lines.toList()))
                    lines.clear()
                }
            }
        }

        /** widthBytes x height bytes, 8 dots a byte, most significant bit first; a 0 bit is black. */
        private fun readBitmap(widthBytes: Int, height: Int): BufferedImage {
            val image = BufferedImage(widthBytes * 8, height, BufferedImage.TYPE_INT_RGB)
            for (row in 0 until height) {
                for (column in 0 until widthBytes) {
                    val byte = next()
                    for (bit in 0 until 8) {
                        val black = byte and (0x80 shr bit) == 0
                        image.setRGB(column * 8 + bit, row, if (black) 0x000000 else 0xFFFFFF)
                    }
                }
            }
            return image
        }

        /** The next byte the driver wrote; waits for it while the link is up. */
        private fun next(): Int {
            while (position == count) {
                if (sink.available() > 0) {
                    count = sink.read(chunk, 0, minOf(chunk.size, sink.available()))
                    position = 0
                } else {
                    if (closed || !socket.isConnected) throw EOFException("link closed")
                    Thread.sleep(POLL_MILLIS)
                }
            }
            return chunk[position++].toInt() and 0xFF
        }
    }

    private fun keep(label: PrintedLabel) {
        val number = synchronized(printed) {
            printed.add(label)
            printed.size
        }
        labelFolder?.let { folder ->
            val width = maxOf(label.width * DOTS_PER_MM, label.bitmaps.maxOfOrNull { it.x + it.image.width } ?: 1)
            val height = maxOf(label.height * DOTS_PER_MM, label.bitmaps.maxOfOrNull { it.y + it.image.height } ?: 1)
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply {
                color = Color.WHITE
                fillRect(0, 0, width, height)
                label.bitmaps.forEach { drawImage(it.image, it.x, it.y, null) }
                dispose()
            }
            ImageIO.write(image, "png", File(folder, "label-$number.png"))
        }
    }

    companion object {
        const val NAME = "Printer_001"
        const val ADDRESS = "00:11:22:AA:BB:CC"
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val ESC = 0x1B
        private const val DOTS_PER_MM = 8
        private const val POLL_MILLIS = 5L
        private const val PIPE_BYTES = 1 shl 20
    }
}
