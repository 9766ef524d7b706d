/*
 * Turns label tasks from a shared flow into print intents and tracks printer status. initSubscribe
 * collects the injected channel, and handleLabel looks up each task's template, sizes the belt
 * from the template or the current settings, packs everything into an Intent and sends it to real
 * or fake printing. Messages posted through postPrinterMessage reach collectors of
 * getPrinterMessages, which also map them onto the printer state flow as they pass. The other
 * methods pass service control calls and the print service version through to PrintServiceApi.
 */
package com.velrevik.foregroundprinter.application.service

import android.content.Intent
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.foregroundprinter.util.PrinterState
import com.velrevik.infrastructure.FeatureToggleUtil
import com.velrevik.labelprinter.Label
import com.velrevik.labelprinter.LabelTask
import com.velrevik.labelprinter.stickerInfo
import com.velrevik.labelprinter.toStickerEntity
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.entity.Payload
import com.velrevik.printer.coreapi.PrintParams
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.util.UUID
import kotlinx.coroutines.delay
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
         * Built once on first use. The same instance is reused for every test print, so each call
         * overwrites its labelId and templateId.
         */
        private val testLabel: Label by lazy {
            StickerEntityFactory()
        }

        /**
         * Bundles the task's sticker info, id, count and payload with the template content and
         * print parameters under fixed extra keys.
         */
        private fun createSticker(label: LabelTask, template: String, printParams: PrintParams): Intent {
            val payload: Payload = label.toStickerEntity()
            val stickerInfo = label.stickerInfo
            val intent = Intent()
            intent.putExtra("STICKER_INFO", stickerInfo)
            intent.putExtra("STICKER_ID", label.labelId)
            intent.putExtra("TEMPLATE", template)
            intent.putExtra("PAYLOAD", payload)
            intent.putExtra("ROTATION_ANGLE", printParams)
            println("count : " + label.count)
            intent.putExtra("STICKER_COUNT", label.count)
            return intent
        }
    }

    private val logger: Logger = LoggerFactory.getLogger(LabelPrinterRepository::class.java.simpleName)

    /**
     * Read once per task in handleLabel, so a change applies from the next handled task on.
     */
    var useFakePrint: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * With no replay, a message emitted while nothing collects is not kept. The buffer lets a slow
     * collector fall up to 1000 messages behind before emit suspends.
     */
    private val printerMessage =
        MutableSharedFlow<PrinterMessage>(
            replay = 0,
            extraBufferCapacity = 1000
        )
    private val printerState = MutableStateFlow<PrinterState>(PrinterState.INIT)

    // Suspends forever, handing every task from the channel to handleLabel.
    suspend fun initSubscribe() {
        channel.asSharedFlow().collect { handleLabel(it) }
    }

    /**
     * Renders the task with the template it names (TemplateRepository keys templates by name),
     * sized from the template or the settings, on the printer or, with fake print on, on the
     * dashboard only. A task whose template is not loaded is dropped.
     */
    private fun handleLabel(task: LabelTask) {
        // The belt sizes follow getParams. With useDefault true, a template height of 40 and a
        // configured beltHeight of 50 give 40; a null template height or useDefault false gives
        // 50.
        val template = templateRepository.getTemplate(task.templateId)
            ?: return logger.warn("No template '${task.templateId}' for label ${task.labelId}")
        // Read once, so all three belt values and fixedConstHeight come from the same settings
        // snapshot.
        val config = settingsConfiguration.value
        val printParams = PrintParams(
            rotationAngle = 90f,
            beltHeight = getParams(config, template.height, config.beltHeight),
            beltWidth = getParams(config, template.width, config.beltLength),
            beltGap = getParams(config, template.gap, config.gapSize),
            fixedConstHeight = config.fixedHeightConst
        )
        val intent = createSticker(task, template.content, printParams)
        if (useFakePrint.value) printServiceApi.printFakeSticker(intent) else printServiceApi.printSticker(intent)
    }

    fun getPrinterMessages() = printerMessage.asSharedFlow()
        .onEach {
            // The state changes only while some collector consumes this flow, because onEach runs
            // as values are collected. Messages not listed in the when leave the state as it is.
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

    // Uses the template value only when the configuration asks for defaults and the template has one
    private fun getParams(
        config: PrinterConfiguration,
        fromTemplate: Int?,
        fromConfig: Int
    ): Int = fromTemplate.takeIf { config.useDefault } ?: fromConfig

    fun initVersion() {

        // Applies the remote config settings before reading the print service version from them.
        val remoteConfig = Firebase.remoteConfig
        FeatureToggleUtil.applySettings(remoteConfig)

        val version: Long = FeatureToggleUtil.getPrintServiceVersion(remoteConfig)

        // The Long is narrowed with toInt. A version outside Int range would not keep its value.
        printServiceApi.initVersion(
            version.toInt()
        )
    }

    fun clearPrinterBuffer() {
        printServiceApi.clearPrintBuffer()
    }

    suspend fun restartPrintService() {
        printServiceApi.stopService()
        // Waits one second between stop and start. This suspends the coroutine without blocking
        // the thread.
        delay(1000L)
        printServiceApi.startService()
    }

    fun startPrintService() {
        printServiceApi.startService()
    }

    fun requestPrinterState(): Boolean {
        // The returned Boolean is informService's own result, not a PrinterState.
        return printServiceApi.informService("ACTION_PRINT_SERVICE_STATE")
    }

    /**
     * Overload that takes an explicit version and skips remote config.
     */
    fun initVersion(version: Int) {
        printServiceApi.initVersion(version)
    }

    suspend fun printTestLabel() {
        val labelId = UUID.randomUUID().toString()
        testLabel.apply {
            this.labelId = labelId
            templateId = templateRepository.getTestTemplateName()
            // The injected channel is the one initSubscribe collects, so the test label takes the
            // same path as a label from the server.
            channel.emit(this)
        }
    }
}
