/*
 * Forwards each settings-screen read and write to one of three stores. Templates go to the
 * template repository, the fake-print switch goes to the label printer repository, and sizes, IP
 * and driver go to the settings repository. Size fields arrive as raw text and are parsed before
 * storing. The class holds no state of its own, so values read back come straight from the
 * repositories.
 */
package com.velrevik.foregroundprinter.application.ui.settings

import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository
import com.velrevik.foregroundprinter.application.service.SettingsRepository
import com.velrevik.foregroundprinter.application.service.template.TemplateEntity
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.util.AppInfo
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.infrastructure.AppInstanceIdProvider
import javax.inject.Inject

/**
 * Interactor of settings screen
 * Use this class to process user actions and work with the model
 */
class SettingsInteractor @Inject constructor(
    val templateRepository: TemplateRepository,
    private val settingsRepository: SettingsRepository,
    private val labelPrinterRepository: LabelPrinterRepository,
    private val appInstanceIdProvider: AppInstanceIdProvider
) : SettingsScreen.Interactor {

    override fun getTemplates(): List<TemplateEntity> {
        return templateRepository.getTemplates()
    }

    /**
     * Suspends while the repository loads all templates and returns its Int result unchanged;
     * getTemplates afterwards reads from the same repository.
     */
    override suspend fun reloadTemplates(): Int = templateRepository.loadAllTemplates()

    override fun setTestTemplate(templateName: String) {
        templateRepository.setTestTemplate(templateName)
    }

    override fun getTestTemplate(): String {
        return templateRepository.getTestTemplateName()
    }

    /**
     * Reads the printer choice through a property, while setPrinterDriver below writes through a
     * separate repository method rather than this property.
     */
    override fun getChoosePrinter(): String {
        return settingsRepository.choosePrinter
    }

    override fun setPrinterDriver(printer: String) {
        settingsRepository.setPrinterDriver(printer)
    }

    override fun getBeltLength(): Int {
        return settingsRepository.beltLength
    }

    override fun getBeltHeight(): Int {
        return settingsRepository.beltHeight
    }

    /**
     * Input that is not a whole number, such as "" or "12.5", is ignored, so the last stored value
     * stays.
     */
    override fun updateBeltHeight(size: String) {
        size.toIntOrNull()?.let { settingsRepository.updateBeltHeight(it) }
    }

    /**
     * Same parsing rule as belt height: non-integer text is ignored.
     */
    override fun updateBeltLength(size: String) {
        size.toIntOrNull()?.let { settingsRepository.updateBeltLength(it) }
    }

    override fun getGapSize(): Int {
        return settingsRepository.gapSize
    }

    /**
     * Same parsing rule as belt height: non-integer text is ignored.
     */
    override fun updateGapSize(gapSize: String) {
        gapSize.toIntOrNull()?.let { settingsRepository.updateGapSize(it) }
    }

    /**
     * Stores only the flag; the size getters keep returning whatever the settings repository
     * reports.
     */
    override fun useDefaultSize(useDefault: Boolean) {
        settingsRepository.useDefaultSizes(useDefault)
    }

    /**
     * Unlike the size setters, the address text is stored as given, with no parsing or validation
     * here.
     */
    override fun updateIP(newIp: String) {
        settingsRepository.updateIP(newIp)
    }

    override fun getIp(): String {
        return settingsRepository.ip
    }

    /**
     * Both this getter and the setter below use the same useFakePrint holder, so the value is read
     * at call time rather than cached here.
     */
    override fun getUseFakePrintToggle(): Boolean {
        return labelPrinterRepository.useFakePrint.value
    }

    override fun getUseDefaultSize(): Boolean {
        return settingsRepository.useDefaultSize
    }

    override fun setUseFakePrintToggle(enable: Boolean) {
        labelPrinterRepository.useFakePrint.value = enable
    }

    override fun getAppInfo(): AppInfo {
        // The version label joins the fixed text 1.0.3 with appVersion in parentheses; if
        // appVersion is 42, the result is "1.0.3 (42)".
        return AppInfo(
            version = "1.0.3 ($appVersion)",
            appInstanceId = appInstanceIdProvider.get()
        )
    }
}
