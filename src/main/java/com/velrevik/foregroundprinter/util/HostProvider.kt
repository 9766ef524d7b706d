/*
 * Supplies the base URL string whose scheme, host and port requests use.
 */
package com.velrevik.foregroundprinter.util

interface HostProvider {
    val host: String
}
