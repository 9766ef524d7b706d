/*
 * Maps a stored version number to a service class; every number yields PrintService2.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.service.PrintService2

object VersionResolver {
    fun getVersion(version: Int) : Class<out PrintServiceInterface> {
        return PrintService2::class.java
    }
}
