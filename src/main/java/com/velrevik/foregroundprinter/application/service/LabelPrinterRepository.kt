package com.velrevik.foregroundprinter.application.service

import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.foregroundprinter.util.PrinterState
import com.velrevik.labelprinter.Label
import com.velrevik.labelprinter.LabelTask
import com.velrevik.printer.core.PrintServiceApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Feeds label tasks into printing and exposes printer status as flows.
class LabelPrinterRepository(
    private val printServiceApi: PrintServiceApi,
    private val templateRepository: TemplateRepository,
    private var channel: MutableSharedFlow<LabelTask>,
    private val settingsConfiguration: StateFlow<PrinterConfiguration>
) {

    companion object {
        /**
         * Created on first access and shared by every instance.
         */
        private val stickerEntity: Label by lazy {
            Label()
        }
    }

    private val logger: Logger = LoggerFactory.getLogger(LabelPrinterRepository::class.java.simpleName)

    var useFakePrint: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * With no replay, messages emitted while nobody collects are dropped, and a late collector
     * sees only later ones. Up to 1000 can queue for slow collectors before emit suspends.
     */
    private val printerMessage =
        MutableSharedFlow<PrinterMessage>(
            replay = 0,
            extraBufferCapacity = 1000
        )
    /**
     * Stays INIT until a mapped message passes through getPrinterMessages.
     */
    private val printerState = MutableStateFlow<PrinterState>(PrinterState.INIT)

    // Suspends forever, handing every task from the channel to handleLabel.
    suspend fun initSubscribe() {
        channel.asSharedFlow().collect { handleLabel(it) }
    }

    fun getPrinterMessages() = printerMessage.asSharedFlow()
        .onEach {
            // Updates happen only while the returned flow is collected, once per collector. A
            // message with no matching state keeps the current one.
            printerState.value =
                when (it) {
                    PrinterMessage.CONNECTED -> PrinterState.CONNECTED
                    PrinterMessage.CONNECTING -> PrinterState.CONNECTING
                    PrinterMessage.DISCONNECTED -> PrinterState.DISCONNECTED
                    PrinterMessage.NOT_READY -> PrinterState.NOT_READY
                    PrinterMessage.PRINTING -> PrinterState.PRINTING
                    PrinterMessage.RECONNECTING -> PrinterState.RECONNECTING
                    else -> printerState.value
                }
        }

    fun getPrinterState() = printerState.asStateFlow()

    suspend fun postPrinterMessage(message: PrinterMessage) {
        printerMessage.emit(message)
    }

}
