/*
 * Drives the settings screen by filling a SettingsScreen.View with values read from a
 * SettingsScreen.Interactor and passing each user edit or choice straight back to the interactor.
 * setView must be called before onFirstViewAttach, because every view call goes through the
 * nullable viewState and is skipped while it is null. Template reloading is the only asynchronous
 * path, and it runs in the presenter's own coroutine scope, which onDestroy cancels.
 */
package com.velrevik.foregroundprinter.application.ui.settings

import com.velrevik.printer.core.settings.PrinterType
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext

class SettingsPresenter @Inject constructor(val interactor: SettingsScreen.Interactor) :
    SettingsScreen.Presenter {

    var viewState: SettingsScreen.View? = null

    /**
     * Parent of every coroutine started with launch here, so cancelling it in onDestroy stops a
     * reload in progress.
     */
    private val job: CompletableJob = Job()

    val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        println("Caught $exception")
    }

    /**
     * Launched work runs on the IO dispatcher unless switched, so view calls inside it are wrapped
     * in withContext(Dispatchers.Main).
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    /**
     * This order sets the order of names in the printer chooser: GPrint first, then Zebra.
     */
    private val printers: MutableList<PrinterType> by lazy {
        mutableListOf(
            PrinterType.GPrint,
            PrinterType.Zebra
        )
    }

    override fun setView(view: SettingsScreen.View) {
        viewState = view
    }

    override fun onFirstViewAttach() {
        setupTemplates()

        // The view gets display names only, and the stored choice is passed alongside as a String.
        val printerNames = printers.map { it.printerName }
        val choosePrinter = interactor.getChoosePrinter()
        viewState?.initChoosePrinter(printerNames, choosePrinter)
        viewState?.initBeltHeight(interactor.getBeltHeight().toString())
        viewState?.initBeltLength(interactor.getBeltLength().toString())
        viewState?.initGap(interactor.getGapSize().toString())
        viewState?.initIP(interactor.getIp())
        viewState?.initUseFakePrinterToggle(interactor.getUseFakePrintToggle())
        // The value is inverted because the view's toggle means custom belt settings, while the
        // interactor stores whether the default size is used, so a stored true shows the toggle
        // off.
        viewState?.initUseCustomBeltSettings(!interactor.getUseDefaultSize())
        viewState?.initAboutMeButton()
    }

    /**
     * Shared by first attach and a successful reload, so the template chooser is rebuilt from
     * whatever the interactor returns at that moment.
     */
    private fun setupTemplates() {
        val allTemplates = interactor.getTemplates()
        val testTemplate = interactor.getTestTemplate()
        viewState?.initChooseTestTemplate(allTemplates, testTemplate)
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onDestroy() {
        coroutineContext.cancel()
        // Dropping the view turns later view calls into no-ops.
        viewState = null
    }

    /**
     * Shows loading, reloads on the IO dispatcher, then hides loading on the main thread; the Int
     * returned by reloadTemplates is not used.
     */
    override fun onReloadTemplatesClick() {
        viewState?.showLoading(true)
        launch {
            try {
                interactor.reloadTemplates()
            } catch (e: Throwable) {
                // On failure loading is hidden and the coroutine returns, so the chooser keeps its
                // previous list.
                withContext(Dispatchers.Main) {
                    viewState?.showLoading(false)
                }
                return@launch
            }

            try {
                withContext(Dispatchers.Main) {
                    viewState?.showLoading(false)
                    setupTemplates()
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    viewState?.showLoading(false)
                }
            }
        }
    }

    override fun onTemplateSelected(templateName: String) {
        interactor.setTestTemplate(templateName)
    }

    override fun onPrinterSelected(printer: String) {
        interactor.setPrinterDriver(printer)
    }

    /**
     * Raw text goes to the interactor unchanged, and the presenter does no parsing here.
     */
    override fun updateBeltHeight(text: String) {
        interactor.updateBeltHeight(text)
    }

    override fun updateBeltLength(text: String) {
        interactor.updateBeltLength(text)
    }

    override fun updateIP(newIp: String) {
        interactor.updateIP(newIp)
    }

    override fun updateGapSize(gapSize: String) {
        interactor.updateGapSize(gapSize)
    }

    override fun setUseFakePrinterToggle(enable: Boolean) {
        interactor.setUseFakePrintToggle(enable)
    }

    override fun onAppInfoDismiss() {
    }

    override fun onAboutMeClicked() {
        viewState?.showAppInfo(interactor.getAppInfo())
    }

    override fun onFindMeClick() {
        // Records a non-fatal report in Firebase Crashlytics instead of throwing.
        Firebase.crashlytics.recordException(OwnException("User click find me!!"))
    }

    override fun onUseDefaultSizeChange(value: Boolean) {
        interactor.useDefaultSize(value)
    }

}
