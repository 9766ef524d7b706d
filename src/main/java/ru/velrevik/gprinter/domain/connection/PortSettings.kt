/*
 * Holds a port address with mutable open and paired-device flags.
 */
package ru.velrevik.gprinter.domain.connection

data class PortSettings(
        var address: String = "",
        var isOpen: Boolean = false,
        var isPairedDevice: Boolean = false
)
