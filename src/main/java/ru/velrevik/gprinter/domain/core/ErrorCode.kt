/*
 * Lists result codes for port and device operations, from success through invalid parameters to
 * lost connections.
 */
package ru.velrevik.gprinter.domain.core

enum class ErrorCode {
    SUCCESS,
    FAILED,
    TIMEOUT,
    INVALID_DEVICE_PARAMETERS,
    DEVICE_ALREADY_OPEN,
    INVALID_PORT_NUMBER,
    INVALID_IP_ADDRESS,
    INVALID_CALLBACK_OBJECT,
    BLUETOOTH_IS_NOT_SUPPORT,
    OPEN_BLUETOOTH,
    PORT_IS_NOT_OPEN,
    INVALID_BLUETOOTH_ADDRESS,
    PORT_IS_DISCONNECT
}
