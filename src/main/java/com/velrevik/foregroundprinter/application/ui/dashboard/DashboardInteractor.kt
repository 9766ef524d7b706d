/*
 * Implements the dashboard's interactor contract by forwarding every call to one of four injected
 * repositories, keeping no state or logic of its own. Printer control and printer messages go
 * through the label printer repository, the label state comes from the label listener, and
 * registration and device type come from the registration repository. Template download goes to
 * the template repository. Only the test print changes thread.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard

import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository
import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.labelprinter.GetLabelsState
import com.velrevik.labelprinter.LabelListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

class DashboardInteractor(
    private val printerRepository: LabelPrinterRepository,
    private val labelRepository: LabelListener,
    private val deviceRegistrationRepository: DeviceRegistrationRepository,
    private val templateRepository: TemplateRepository
) : Dashboard.Interactor {

    override fun revokeDeviceRegistration() {
        deviceRegistrationRepository.revoke()
    }

    override fun initPrinterServiceVersion() {
        printerRepository.initVersion()
    }

    override fun clearPrintBuffer() {
        printerRepository.clearPrinterBuffer()
    }

    override suspend fun restartPrintService() {
        printerRepository.restartPrintService()
    }

    override suspend fun startPrintService() {
        printerRepository.startPrintService()
    }

    /**
     * Hands out the listener's StateFlow itself, so a collector gets its current value at once and
     * then every later update.
     */
    override fun getDodoIsState(): StateFlow<GetLabelsState> {
        return labelRepository.ISState
    }

    override suspend fun printTestLabel() {
        // withContext suspends the caller until the test print finishes on the IO dispatcher,
        // while the other suspend methods run on the caller's dispatcher.
        withContext(Dispatchers.IO) {
            printerRepository.printTestLabel()
        }
    }

    override suspend fun downloadTemplates(): Int {
        // Passes the Int from loadAllTemplates through unchanged.
        return templateRepository.loadAllTemplates()
    }

    override fun getPrinterMessages(): Flow<PrinterMessage> {
        return printerRepository.getPrinterMessages()
    }

    override fun requestPrinterState(): Boolean {
        return printerRepository.requestPrinterState()
    }

    override fun getDeviceType(): String {
        return deviceRegistrationRepository.typeOfPrinter
    }
}
