/*
 * Declares the contract between the parts of the settings screen: Interactor reads and stores
 * settings, View shows them, and Presenter takes user events and moves values between the two.
 * Numeric settings are read as Int but written as String, so turning text into numbers falls to
 * the Interactor. Presenter extends CoroutineScope so an implementation can launch work such as
 * the suspending template reload.
 */
package com.velrevik.foregroundprinter.application.ui.settings

import com.velrevik.foregroundprinter.application.service.template.TemplateEntity
import com.velrevik.foregroundprinter.util.AppInfo
import kotlinx.coroutines.CoroutineScope

interface SettingsScreen {

    /**
     * Source and store of every setting, called by the Presenter on each view event.
     */
    interface Interactor {
        fun getBeltHeight(): Int
        fun updateBeltHeight(text: String)

        fun getBeltLength(): Int
        fun updateBeltLength(text: String)

        fun getIp(): String
        fun updateIP(newIp: String)
        fun getGapSize(): Int
        fun updateGapSize(gapSize: String)

        fun getTemplates(): List<TemplateEntity>
        fun getTestTemplate(): String
        fun setTestTemplate(templateName: String)

        fun getChoosePrinter(): String
        fun setPrinterDriver(printer: String)

        /**
         * It suspends, so it must be called from a coroutine, as the presenter's launch does.
         */
        suspend fun reloadTemplates(): Int

        fun getUseFakePrintToggle(): Boolean

        fun setUseFakePrintToggle(enable: Boolean)

        fun getAppInfo(): AppInfo
        /**
         * Paired with useDefaultSize, and the presenter shows its negation as the custom belt
         * settings toggle.
         */
        fun getUseDefaultSize(): Boolean
        fun useDefaultSize(useDefault: Boolean)

    }

    /**
     * Receives initial values already formatted as strings, plus calls for loading and app info
     * display.
     */
    interface View {
        fun initBeltHeight(beltHeight: String)
        fun initBeltLength(beltLength: String)
        fun initIP(ip: String)
        fun initGap(gapSize: String)
        fun initChooseTestTemplate(templates: List<TemplateEntity>, templateName: String)
        fun initChoosePrinter(printers: List<String>, choosePrinter: String)
        fun showLoading(enable: Boolean)
        fun initUseFakePrinterToggle(fakePrintToggle: Boolean)
        fun showAppInfo(info: AppInfo)
        fun initAboutMeButton()
        fun initUseCustomBeltSettings(enable: Boolean)

    }

    /**
     * In SettingsPresenter, setView must come before onFirstViewAttach, and onDestroy cancels the
     * scope.
     */
    interface Presenter : CoroutineScope {
        fun setView(view: View)

        fun onFirstViewAttach()

        fun onPause()

        fun onResume()

        fun onDestroy()

        fun onReloadTemplatesClick()

        fun onTemplateSelected(templateName: String)

        fun onPrinterSelected(printer: String)

        fun updateBeltHeight(text: String)

        fun updateBeltLength(text: String)

        fun updateIP(newIp: String)

        fun updateGapSize(gapSize: String)

        fun setUseFakePrinterToggle(enable: Boolean)
        fun onAppInfoDismiss()
        fun onAboutMeClicked()
        fun onFindMeClick()

        fun onUseDefaultSizeChange(value: Boolean)

    }
}
