/*
 * Gives any object an SLF4J logger named after the simple name of its static type.
 */
package com.velrevik.infrastructure

import org.slf4j.Logger
import org.slf4j.LoggerFactory

inline fun <reified T : Any> T.loggerForThis(): Logger =
    LoggerFactory.getLogger(T::class.java.simpleName)
