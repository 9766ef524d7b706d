// Device stand-in, not the printer: a Zebra label printer's raw ZPL port on this machine. It
// answers the host status query ~HS from its own state (ready, paper out, head open, paused), and
// decodes every ^GFA graphic of each label format it is sent, keeping it in memory and as a PNG
// file in the folder given. Formats sent while it is not ready wait until it is ready again, as
// on the device. Plain JVM code; port 0 takes a free port.
package com.velrevik.host

import java.awt.image.BufferedImage
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import javax.imageio.ImageIO

class ZebraPrinterStandIn(port: Int = 9100, private val labelFolder: File? = null) : Closeable {

    /** One graphic field of a printed label: where it was placed and its dots, black on white. */
    class PrintedImage(val x: Int, val y: Int, val image: BufferedImage)

    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients: MutableList<Socket> = Collections.synchronizedList(mutableListOf())
    private val waitingFormats = mutableListOf<String>()
    private val printed: MutableList<PrintedImage> = Collections.synchronizedList(mutableListOf())

    val port: Int get() = server.localPort

    @Volatile var paperOut = false
        set(value) { field = value; printWaitingFormats() }
    @Volatile var headOpen = false
        set(value) { field = value; printWaitingFormats() }
    @Volatile var paused = false
        set(value) { field = value; printWaitingFormats() }

    val isReady: Boolean get() = !paperOut && !headOpen && !paused

    /** The images printed so far, oldest first. */
    val images: List<PrintedImage> get() = synchronized(printed) { printed.toList() }

    init {
        labelFolder?.mkdirs()
        Thread({ acceptClients() }, "zebra-stand-in-$port").apply { isDaemon = true }.start()
    }

    override fun close() {
        server.close()
        synchronized(clients) { clients.forEach { it.close() } }
    }

    private fun acceptClients() {
        while (!server.isClosed) {
            val client = try {
                server.accept()
            } catch (e: IOException) {
                return
            }
            clients.add(client)
            Thread({ serve(client) }, "zebra-stand-in-client").apply { isDaemon = true }.start()
        }
    }

    private fun serve(client: Socket) {
        val received = StringBuilder()
        val buffer = ByteArray(8192)
        try {
            client.use {
                val input = it.getInputStream()
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) return
                    received.append(String(buffer, 0, count, Charsets.ISO_8859_1))
                    handleCommands(received, it)
                }
            }
        } catch (e: IOException) {
            // the driver went away
        } finally {
            clients.remove(client)
        }
    }

    /** Takes every whole command from the start of received; a partial one waits for more bytes. */
    private fun handleCommands(received: StringBuilder, client: Socket) {
        while (true) {
            val status = received.indexOf(HOST_STATUS)
            val format = received.indexOf(FORMAT_START)
            if (status >= 0 && (format < 0 || status < format)) {
                client.getOutputStream().apply { write(hostStatus().toByteArray(Charsets.ISO_8859_1)); flush() }
                received.delete(0, status + HOST_STATUS.length)
            } else if (format >= 0) {
                val end = received.indexOf(FORMAT_END, format)
                if (end < 0) return
                receiveFormat(received.substring(format + FORMAT_START.length, end))
                received.delete(0, end + FORMAT_END.length)
            } else {
                // nothing here this stand-in knows; keep a tail that may begin a command
                if (received.length > 2) received.delete(0, received.length - 2)
                return
            }
        }
    }

    private fun hostStatus(): String {
        val flag = { on: Boolean -> if (on) "1" else "0" }
        val waiting = synchronized(waitingFormats) { waitingFormats.size }
        return "${STX}030,${flag(paperOut)},${flag(paused)},0000,${"%03d".format(waiting)},0,0,0,000,0,0,0$ETX\r\n" +
            "${STX}000,0,${flag(headOpen)},0,0,0,0,0,00000000,1,000$ETX\r\n" +
            "${STX}1234,0$ETX\r\n"
    }

    private fun receiveFormat(format: String) {
        synchronized(waitingFormats) { waitingFormats.add(format) }
        printWaitingFormats()
    }

    private fun printWaitingFormats() {
        synchronized(waitingFormats) {
            while (isReady && waitingFormats.isNotEmpty()) printFormat(waitingFormats.removeAt(0))
        }
    }

    /** Decodes each ^FOx,y ^GFA,total,total,rowBytes,hex field of a format. */
    private fun printFormat(format: String) {
        var x = 0
        var y = 0
        for (command in format.split('^').map { it.trim() }) {
            when {
                command.startsWith("FO") -> command.substring(2).split(',').let { x = it[0].trim().toInt(); y = it.getOrNull(1)?.trim()?.toInt() ?: 0 }
                command.startsWith("GFA") -> keep(PrintedImage(x, y, decodeGraphic(command)))
            }
        }
    }

    private fun decodeGraphic(command: String): BufferedImage {
        val fields = command.split(',', limit = 5)
        val total = fields[1].trim().toInt()
        val rowBytes = fields[3].trim().toInt()
        val data = fields[4].filter { !it.isWhitespace() }
        val height = total / rowBytes
        val image = BufferedImage(rowBytes * 8, height, BufferedImage.TYPE_INT_RGB)
        for (row in 0 until height) {
            for (byteIndex in 0 until rowBytes) {
                val at = (row * rowBytes + byteIndex) * 2
                val byte = data.substring(at, at + 2).toInt(16)
                for (bit in 0 until 8) {
                    val black = byte and (0x80 shr bit) != 0
                    image.setRGB(byteIndex * 8 + bit, row, if (black) 0x000000 else 0xFFFFFF)
                }
            }
        }
        return image
    }

    private fun keep(printedImage: PrintedImage) {
        val number = synchronized(printed) {
            printed.add(printedImage)
            printed.size
        }
        labelFolder?.let { ImageIO.write(printedImage.image, "png", File(it, "label-$number.png")) }
    }

    private companion object {
        const val HOST_STATUS = "~HS"
        const val FORMAT_START = "^XA"
        const val FORMAT_END = "^XZ"
        const val STX = '\u0002'
        const val ETX = '\u0003'
    }
}
