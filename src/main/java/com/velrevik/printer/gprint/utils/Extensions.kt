package com.velrevik.printer.gprint.utils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs block on its own thread so that a timeout can interrupt it; the caller suspends until that
 * thread ends, or until it is cancelled, and gets its result or its exception.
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
    } catch (e: CancellationException) {
        // On timeout or cancellation of the caller the worker is interrupted; the caller does not
        // wait for it to end, since blocking I/O may ignore the interrupt.
        thread.interrupt()
        throw e
    }
}

inline fun <reified T : Any> T.loggerForThis(): Logger {
    return LoggerFactory.getLogger(T::class.java.simpleName)
}
