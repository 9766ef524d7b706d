package com.velrevik.printer.gprint.utils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs block on its own thread so that a timeout can interrupt it; the caller suspends until that
 * thread ends and gets its result or its exception.
 */
suspend fun <T : Any> withInterruptable(block: () -> T): T {
    lateinit var blockResult: T
    val thread = Thread {
        try {
            blockResult = block()
        } catch (e: InterruptedException) { }
    }
    return try {
        GlobalScope.async {
            var thrown: Throwable? = null
            // Records an error thrown on the worker thread so it is rethrown to the caller after
            // join.
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, error -> thrown = error }
            thread.start()
            thread.join()
            thrown?.let { throw it }
            blockResult
        }.await()
    } catch (e: TimeoutCancellationException) {
        // On timeout the worker is interrupted and awaited before rethrowing, so it does not
        // outlive the call.
        thread.interrupt()
        thread.join()
        throw e
    }
}

inline fun <reified T : Any> T.loggerForThis(): Logger {
    return LoggerFactory.getLogger(T::class.java.simpleName)
}
