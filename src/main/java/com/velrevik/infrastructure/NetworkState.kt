/*
 * Network connection states: CONNECTED, DISCONNECTED and INIT.
 */
package com.velrevik.infrastructure

enum class NetworkState {
    CONNECTED, DISCONNECTED, INIT
}
