/*
 * Tests CommandBuffer, the queue between print commands and the printer. The tests cover which
 * timestamps count as relevant, and that stale commands are refused when added with checking and
 * dropped when taken otherwise. They also check that a full queue drops its oldest command, that
 * repeated commands come out once, and that clearing empties the queue. Each test fills a buffer
 * and then reads a number of sticker ids from its single flow within five seconds.
 */
package com.velrevik.printer.core.utils

import com.velrevik.labelprinter.ShelfLifeLabel
import com.velrevik.printer.core.entity.ServiceCommand.PrintPictureCommand
import com.velrevik.printer.core.utils.CommandBuffer.Companion.checkRelevanceCommandTimestamp
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.slf4j.helpers.NOPLogger

/** The print queue between the service's commands and the printer. */
class CommandBufferTest {
    private val minute = 60_000L

    /**
     * storedAt defaults to now, which is inside the relevance window; the id serves as the sticker
     * id, the info and the name.
     */
    private fun command(id: String, storedAt: Long = System.currentTimeMillis()) = PrintPictureCommand(
        payload = ShelfLifeLabel(id, "shelf-life", 1, id, null, null, null, null),
        printParams = CommandMapper.createDefaultPrintParams(),
        count = 1,
        stickerId = id,
        storeTimestamp = storedAt,
        stickerInfo = id,
    )

    /**
     * take cancels the collection after count items, and the timeout fails the test if fewer
     * arrive.
     */
    private fun CommandBuffer.next(count: Int) =
        runBlocking { withTimeout(5_000) { getSingleBufferFlow().take(count).toList().map { it.stickerId } } }

    @Test
    fun commandsAreRelevantFromEightMinutesAgoToAnHourAhead() {
        val now = 1_000_000_000L
        // The window runs from eight minutes before now, exclusive, to an hour after, exclusive:
        // now - 480000 is refused and now - 479999 is accepted.
        assertTrue(checkRelevanceCommandTimestamp(now, now))
        assertTrue(checkRelevanceCommandTimestamp(now, now - 8 * minute + 1))
        assertFalse(checkRelevanceCommandTimestamp(now, now - 8 * minute))
        assertTrue(checkRelevanceCommandTimestamp(now, now + 60 * minute - 1))
        assertFalse(checkRelevanceCommandTimestamp(now, now + 60 * minute))
    }

    @Test
    fun staleCommandsNeverReachThePrinter() {
        val buffer = CommandBuffer(NOPLogger.NOP_LOGGER)
        // Nine minutes old, which is one minute outside the window.
        val stale = System.currentTimeMillis() - 9 * minute
        runBlocking {
            buffer.addCommandToFlowWithTimestampChecking(command("refused", stale))
            // queued unchecked, it is still dropped when taken
            buffer.addCommandToFlow(command("expired", stale))
            buffer.addCommandToFlowWithTimestampChecking(command("fresh"))
        }
        // Only fresh comes out first, and both stale commands are gone.
        assertEquals(listOf("fresh"), buffer.next(1))
    }

    @Test
    fun fullQueueDropsItsOldestAndRepeatsPassOnce() {
        val buffer = CommandBuffer(NOPLogger.NOP_LOGGER, bufferSize = 3)
        // The timeout fails the test instead of hanging if an add suspends on the full queue.
        runBlocking { withTimeout(5_000) { listOf("A", "B", "B", "C").forEach { buffer.addCommandToFlow(command(it)) } } }
        // Four adds go into a queue of three: A, the oldest, is dropped, and the two B commands
        // yield a single B.
        assertEquals(listOf("B", "C"), buffer.next(2))
    }

    @Test
    fun clearedQueueServesOnlyLaterCommandsAndStillDropsItsOldest() {
        val buffer = CommandBuffer(NOPLogger.NOP_LOGGER, bufferSize = 2)
        runBlocking {
            buffer.addCommandToFlow(command("before"))
            // Clearing removes before, so it is never served.
            buffer.clearBuffer()
            withTimeout(5_000) { listOf("A", "B", "C").forEach { buffer.addCommandToFlow(command(it)) } }
        }
        // Three adds into a queue of two drop A, leaving B and then C.
        assertEquals(listOf("B", "C"), buffer.next(2))
    }
}
