package com.velrevik.printer.gprint.command

/**
 * A TSPL job built up as bytes. Each add* call appends one command line ending with CRLF;
 * addUserCommand appends its text as given, so binary data may follow it at once.
 */
class TscCommand {

    enum class DIRECTION(val value: Int) { BACKWARD(1) }

    enum class MIRROR(val value: Int) { NORMAL(0) }

    enum class ENABLE(val value: String) { ON("ON") }

    enum class BITMAP_MODE(val value: Int) { OVERWRITE(0) }

    /**
     * The job's bytes in the order they go to the printer.
     */
    val command: MutableList<Byte> = ArrayList()

    fun addUserCommand(text: String) {
        text.toByteArray(Charsets.US_ASCII).forEach { command.add(it) }
    }

    private fun addLine(line: String) = addUserCommand(line + "\r\n")

    /**
     * Label width and height in millimetres.
     */
    fun addSize(width: Int, height: Int) = addLine("SIZE $width mm,$height mm")

    /**
     * Gap between labels in millimetres, with no offset.
     */
    fun addGap(gap: Int) = addLine("GAP $gap mm,0 mm")

    fun addReference(x: Int, y: Int) = addLine("REFERENCE $x,$y")

    fun addDirection(direction: DIRECTION, mirror: MIRROR) =
        addLine("DIRECTION ${direction.value},${mirror.value}")

    fun addTear(enable: ENABLE) = addLine("SET TEAR ${enable.value}")

    fun addCls() = addLine("CLS")

    /**
     * Prints the image buffer count times.
     */
    fun addPrint(count: Int) = addLine("PRINT $count")
}
