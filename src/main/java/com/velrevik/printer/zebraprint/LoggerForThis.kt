/*
 * Gives any object an SLF4J logger named after its static type's simple class name.
 */
package com.velrevik.printer.zebraprint

import org.slf4j.Logger
import org.slf4j.LoggerFactory

inline fun <reified T : Any> T.loggerForThis(): Logger {
    return LoggerFactory.getLogger(T::class.java.simpleName)
}
