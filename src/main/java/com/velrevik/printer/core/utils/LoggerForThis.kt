/*
 * Gets an SLF4J logger named after the receiver's static type's simple name.
 */
package com.velrevik.printer.core.utils

import org.slf4j.Logger
import org.slf4j.LoggerFactory

inline fun <reified T> T.loggerForThis(): Logger = LoggerFactory.getLogger(T::class.java.simpleName)
