package ru.velrevik.gprinter

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

// Runs the block on its own thread so that a coroutine timeout can interrupt it.
suspend fun <T : Any> withInterruptable(block: () -> T): T {
    lateinit var blockResult: T
    val thread = Thread {
        try {
            blockResult = block()
        } catch (_: InterruptedException) {
            return@Thread
        }
    }

    try {
        return GlobalScope.async {
            var uncaughtException: Throwable? = null
            // Set before start so a block exception is rethrown to the caller, not lost.
            thread.uncaughtExceptionHandler =
                Thread.UncaughtExceptionHandler { _, exception -> uncaughtException = exception }
            thread.start()
            thread.join()
            uncaughtException?.let { throw it }
            blockResult
        }.await()
    } catch (ex: CancellationException) {
        // A timeout or a cancelled caller interrupts the block; the caller does not wait for it
        // to end, since blocking I/O may ignore the interrupt.
        thread.interrupt()
        throw ex
    }
}
