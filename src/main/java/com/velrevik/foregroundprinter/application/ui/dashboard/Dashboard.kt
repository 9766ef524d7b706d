/*
 * Sets out the contract among the dashboard's view, presenter and interactor. The view only
 * renders printer, registration and Bluetooth states, shows toasts and faked labels, and schedules
 * the service. The presenter receives lifecycle calls and button clicks from the view and messages
 * from the print service. The interactor offers the printer message flow, the labels state as a
 * StateFlow, and suspending calls for starting the service, test printing and downloading
 * templates. The fragment hands itself to setView before any lifecycle call reaches the presenter.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard

import com.velrevik.foregroundprinter.util.PrinterMessage
import com.velrevik.labelprinter.GetLabelsState
import com.velrevik.labelprinter.entity.LabelPrintingFaked

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface Dashboard {
	interface View {
		fun showPrinterNotConnected()
		fun showPrinterSearching()
		fun showPrinterConnected()
		fun showPrinterReconnecting()
		fun showPrinterPrinting()
		fun showPrinterNotReady()

		fun initDeviceControl()
		fun openWebForm(registerDeviceUri: String)
		fun showPrintStatus()
		fun scheduleServiceStart(restart: Boolean)

		fun showTemplates(count: Int)
		fun showLabelsPrintingFaked(label: LabelPrintingFaked)

		fun showAuthRegistered(deviceType: String)
		fun showAuthRegistration()
		fun showAuthRecovering()

		fun showTurnBluetoothDialog()
		/**
		 * A string resource id; the fragment resolves it and forwards the text to the String
		 * overload.
		 */
		fun showToastNotification(messageId: Int)
		fun showToastNotification(message: String)
	}

	interface Presenter {
		fun setView(view: Dashboard.View)

		fun onFirstViewAttach()
		fun onResume()
		fun onPause()
		fun onDestroy()

		fun onDownloadBtnClicked()
		fun onTestPrintButtonClicked()
		fun onConBtnClicked()

		fun onDeviceRegistrationClick()
		fun onRevokeClick()

		fun handleMessageFromPrintService(message: PrinterMessage)
		fun checkPrinterState()
	}

	interface Interactor {
		fun getPrinterMessages(): Flow<PrinterMessage>
		fun requestPrinterState(): Boolean
		fun initPrinterServiceVersion()
		suspend fun startPrintService()
		suspend fun restartPrintService()

		fun getDeviceType(): String

		fun getDodoIsState(): StateFlow<GetLabelsState>

		suspend fun printTestLabel()
		suspend fun downloadTemplates(): Int

		fun revokeDeviceRegistration()
		fun clearPrintBuffer()
	}
}
