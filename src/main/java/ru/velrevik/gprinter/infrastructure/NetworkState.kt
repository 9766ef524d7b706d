/*
 * Two values reporting whether any usable internet network exists.
 */
package ru.velrevik.gprinter.infrastructure

enum class NetworkState {
    CONNECTED, DISCONNECTED
}
