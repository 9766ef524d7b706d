package com.velrevik.foregroundprinter.application.service

import android.content.Intent
import android.os.Parcelable
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.infrastructure.FeatureToggleUtil
import com.velrevik.labelprinter.Label
import com.velrevik.labelprinter.LabelTask
import com.velrevik.labelprinter.getStickerInfo
import com.velrevik.labelprinter.toStickerEntity
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.entity.Payload
import com.velrevik.printer.coreapi.PrintParams
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow

class LabelPrinterRepository(
    private val printServiceApi: PrintServiceApi,
    private val templateRepository: TemplateRepository
) {
    private var channel: MutableSharedFlow<LabelTask> = MutableSharedFlow()

    companion object {

        // Shared label instance reused for every test print
        private val stickerEntity: Label by lazy { Label() }

        private fun createSticker(label: LabelTask, template: String, printParams: PrintParams): Intent {
            val payload: Payload = label.toStickerEntity()
            val stickerInfo = label.getStickerInfo()
            val intent = Intent()
            intent.putExtra("STICKER_INFO", stickerInfo)
            intent.putExtra("STICKER_ID", label.labelId)
            intent.putExtra("TEMPLATE", template)
            // These casts throw ClassCastException if the value is not Parcelable.
            intent.putExtra("PAYLOAD", payload as Parcelable)
            intent.putExtra("ROTATION_ANGLE", printParams as Parcelable)
            println("count : " + label.count)
            intent.putExtra("STICKER_COUNT", label.count)
            return intent
        }
    }

    // Uses the template value only when the configuration asks for defaults and the template has one
    private fun getParams(
        config: PrinterConfiguration,
        fromFs: Int?,
        fromConfig: Int
    ): Int = fromFs.takeIf { config.useDefault } ?: fromConfig

    fun initVersion() {

        val remoteConfig = Firebase.remoteConfig
        FeatureToggleUtil.applySettings(remoteConfig)

        val version: Long = FeatureToggleUtil.getPrintServiceVersion(remoteConfig)

        // toInt keeps only the low 32 bits, so a Long outside the Int range wraps.
        printServiceApi.initVersion(
            version.toInt()
        )
    }

    fun clearPrinterBuffer() {
        printServiceApi.clearPrintBuffer()
    }

    suspend fun restartPrintService() {
        printServiceApi.stopService()
        // Suspends for 1000 ms between stop and start without blocking the thread.
        delay(1000L)
        printServiceApi.startService()
    }

    fun startPrintService() {
        printServiceApi.startService()
    }

    fun requestPrinterState(): Boolean {
        return printServiceApi.informService("ACTION_PRINT_SERVICE_STATE")
    }

    /**
     * Sets the version directly instead of reading it from remote config.
     */
    fun initVersion(version: Int) {
        printServiceApi.initVersion(version)
    }

    suspend fun printTestLabel() {
        val labelId = UUID.randomUUID().toString()
        // A fresh UUID is set on each call, but the same lazily created label object is reused and
        // its fields are overwritten before every emit.
        stickerEntity.apply {
            this.labelId = labelId
            templateId = templateRepository.testTemplateName
            // With the default MutableSharedFlow (no replay), emit suspends until current
            // subscribers take the value, and the value is dropped when there are none.
            channel.emit(this)
        }
    }
}
