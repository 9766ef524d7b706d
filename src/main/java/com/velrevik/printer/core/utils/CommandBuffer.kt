package com.velrevik.printer.core.utils

import com.velrevik.printer.core.entity.ServiceCommand.PrintPictureCommand
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.receiveAsFlow
import org.slf4j.Logger

/**
 * Buffer of print commands: a map of commands keyed by sticker id
 * and a channel of commands exposed as a flow.
 *
 * @see extractFirstActualCommand
 * @see clearBuffer
 * @see addCommand
 */
class CommandBuffer(
    private val logger: Logger,
    private val bufferSize: Int = 15
) : PrintBuffer, PrintFlowBuffer {
    private val modifyBufferLock = ReentrantLock()
    private var printCommandBuffer =
        LinkedHashMap<String, PrintPictureCommand>()
    /**
     * Holds at most bufferSize commands; when full, send does not suspend and the oldest queued
     * command is dropped.
     */
    private var basket = Channel<PrintPictureCommand>(
        bufferSize,
        BufferOverflow.DROP_OLDEST
    )

    override val size: Int
        get() = printCommandBuffer.size

    /**
     * Returns null when no relevant command remains. The map is replaced by its filtered copy, so
     * stale and far-future commands are removed for good, not just skipped.
     */
    override fun extractFirstActualCommand(): PrintPictureCommand? {
        var extractedCommand: PrintPictureCommand? = null
        modifyBufferLock.withLock {
            logger.info("Buffer size before clean: ${printCommandBuffer.size}")
            printCommandBuffer = checkPrintCommandBufferForActual(printCommandBuffer)
            // LinkedHashMap keeps insertion order, so the earliest added relevant command is
            // extracted.
            printCommandBuffer.entries.firstOrNull()?.also { entryCommand ->
                printCommandBuffer.remove(entryCommand.key)
                extractedCommand = entryCommand.value
            }
            logger.info("Extract from buffer:  ${extractedCommand?.stickerId}  Size:  ${printCommandBuffer.size}")
        }
        logger.info("Buffer size after clean: ${printCommandBuffer.size}")
        return extractedCommand
    }

    /**
     * Commands are rechecked when collected, since they can go stale while queued; consecutive
     * commands with the same stickerId pass only once.
     */
    override fun getSingleBufferFlow(): Flow<PrintPictureCommand> {
        return basket
            .receiveAsFlow()
            .filter { checkRelevanceCommandTimestamp(System.currentTimeMillis(), it.storeTimestamp) }
            .distinctUntilChangedBy { it.stickerId }
    }

    override suspend fun clearBuffer() {
        // Queued commands are discarded. A flow obtained earlier stays bound to the cancelled
        // channel, so getSingleBufferFlow must be called again to receive from the new one, which
        // drops its oldest command when full, as the first one does.
        basket.cancel()
        basket = Channel(bufferSize, BufferOverflow.DROP_OLDEST)
    }

    /**
     * If the command is relevant, send the command into the Buffer Flow.
     * Otherwise, the command is not sent to the Flow.
     *
     * @param command The offered command to send to the flow.
     */
    override suspend fun addCommandToFlowWithTimestampChecking(command: PrintPictureCommand) {
        val checkTimestamp = checkRelevanceCommandTimestamp(
            System.currentTimeMillis(),
            command.storeTimestamp
        )
        logger.debug("Add to buffer flow:  ${command.stickerId}  checkTimestamp: $checkTimestamp")
        // A command failing the check here is never queued; one passing it is still checked again
        // by the flow filter.
        if (checkTimestamp) {
            basket.send(command)
        }
    }

    /**
     * Sending the command to the Flow without checking the timestamp.
     *
     * @param command The offered command to send to the flow.
     */
    override suspend fun addCommandToFlow(command: PrintPictureCommand) {
        logger.info("Add to buffer flow:  ${command.stickerId} ")
        basket.send(command)
    }

    override fun addCommand(command: PrintPictureCommand) {
        val stickerId = command.stickerId
        modifyBufferLock.withLock {
            // The first command for a sticker id wins; later ones are ignored and the original
            // keeps its position and timestamp.
            if (!printCommandBuffer.containsKey(stickerId)) {
                printCommandBuffer[stickerId] = command
                logger.info("Add to buffer:  $stickerId  Size:  ${printCommandBuffer.size}")
            }
        }
    }

    /**
     * Relevance window example: with checkTime 1,000,000 ms, commandTime from 520,001 to 4,599,999
     * passes, while 520,000 (exactly eight minutes old) and 4,600,000 (exactly one hour ahead)
     * fail.
     */
    companion object {
        /**
         * The time interval for storing commands in the future.
         * The one hour limit is set for commands that
         * are far in the future and not needed in the next hour.
         */
        private const val BUFFER_TIME_STORING_FUTURE = 1000L * 60 * 60

        /**
         * The time interval for storing commands in the past.
         * The eight minute limit is set for commands that have waited
         * in the buffer longer than 8 minutes and no longer need to be printed.
         */
        const val BUFFER_TIME_STORING_PAST = 1000L * 60 * 8

        /**
         * Check command for relevance.
         *
         * @param checkTime The time against which the check is performed.
         * @param commandTime Command execution time.
         *
         * @return `true` - the command has passed the relevance check,
         * i.e. it can be executed.
         *`false` - the relevance check of the command did not pass,
         * i.e. the command cannot be executed.
         */
        fun checkRelevanceCommandTimestamp(checkTime: Long, commandTime: Long): Boolean =
            commandTime - checkTime in 0 until BUFFER_TIME_STORING_FUTURE ||
                checkTime - commandTime in 0 until BUFFER_TIME_STORING_PAST

        /**
         * Filtered buffer to clear the actual commands.
         *
         * @param commands The command buffer to be filtered.
         *
         * @return The filtered command buffer.
         *
         * @see checkRelevanceCommandTimestamp
         */
        fun checkPrintCommandBufferForActual(
            commands: LinkedHashMap<String, PrintPictureCommand>
        ): LinkedHashMap<String, PrintPictureCommand> {
            // All entries are judged against one instant, so the result does not depend on how
            // long filtering takes.
            val commandTimeCheckFilter = System.currentTimeMillis()
            return LinkedHashMap(
                commands
                    .filter { (_, command) ->
                        checkRelevanceCommandTimestamp(
                            commandTimeCheckFilter,
                            command.storeTimestamp
                        )
                    }
            )
        }
    }
}
