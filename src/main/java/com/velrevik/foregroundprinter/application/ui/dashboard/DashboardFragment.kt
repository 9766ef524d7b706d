/*
 * Renders the printer dashboard and forwards user actions to an injected presenter, which drives
 * the screen back through the View callbacks. onCreate injects the fragment and registers it with
 * the presenter, onViewCreated calls onFirstViewAttach, and onResume notifies the presenter,
 * starts the foreground printer service while the app is in the foreground, and binds the
 * faked-label list. Bluetooth is turned on from a dialog that enables the adapter directly or
 * first requests the version's permission, whose result callback enables it. Tapping a faked label
 * opens a full-screen dialog with its image.
 */
package com.velrevik.foregroundprinter.application.ui.dashboard

import android.Manifest
import android.app.ActionBar
import android.app.ActivityManager
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.velrevik.foregroundprinter.PrinterApplication
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService
import com.velrevik.foregroundprinter.databinding.FragmentDashboardBinding
import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.foregroundprinter.util.WebFormUtil
import com.velrevik.labelprinter.entity.LabelPrintingFaked

import java.util.ArrayList

import javax.inject.Inject

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DashboardFragment : Fragment(), Dashboard.View {
	/**
	 * Last toast shown, kept so the next message cancels it instead of queueing behind it.
	 */
	private var toastNotification: Toast? = null
	/**
	 * Non-null only between onCreateView and onDestroyView.
	 */
	private var _binding: FragmentDashboardBinding? = null
	/**
	 * The Bluetooth prompt, cancelled before a new one is built and dismissed with the view.
	 */
	private var dialog: AlertDialog? = null
	private var labelPrintingFakedDialog: AlertDialog? = null
	@Inject
	lateinit var presenter: Dashboard.Presenter

	companion object {
		const val PERMISSION_REQUEST_BLUETOOTH = 100
		const val TAG = "DashboardFragment"

		/**
		 * Returns false when a foreground process of this app is running, true otherwise.
		 */
		@Suppress("DEPRECATION")
		fun isBackgroundRunning(context: Context): Boolean {
			val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
			val runningProcesses = activityManager.runningAppProcesses
			for (processInfo in runningProcesses) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (activeProcess in processInfo.pkgList) {
						if (activeProcess == context.packageName) {
							return false
						}
					}
				}
			}
			return true
		}
	}

	/**
	 * Throws NullPointerException if read before onCreateView or after onDestroyView, because
	 * _binding is null then.
	 */
	private val binding get() = _binding!!
	val loggerForThis: Logger = LoggerFactory.getLogger(DashboardFragment::class.java.simpleName)
	/**
	 * Built on first use, which needs an attached context; the same instance keeps its labels
	 * across resumes.
	 */
	private val labelAdapter by lazy { LabelAdapter(requireContext()) }

	/**
	 * Registered as a field initializer so the launcher exists before the fragment is created, as
	 * the Activity Result API requires.
	 */
	private val activityResultLauncher =
		registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
			permissions.entries.forEach {
				// On Android 12 and later one result can carry both permissions; the SDK check on
				// BLUETOOTH keeps a double grant from enabling the adapter twice.
				when (it.key) {
					// Each version's own Bluetooth permission, once granted, turns the adapter on.
					Manifest.permission.BLUETOOTH -> if (it.value && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						enableBluetooth()
					}
					Manifest.permission.BLUETOOTH_CONNECT -> if (it.value) {
						enableBluetooth()
					}
					else -> {}
				}
			}
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		(context?.applicationContext as PrinterApplication).appComponent.inject(this)
		// presenter is a lateinit set by the inject call above, so reading it before that call
		// would throw.
		presenter.setView(this)
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		// false because the fragment manager adds the returned root to the container itself.
		_binding = FragmentDashboardBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Runs each time a view is created, so it runs again when the view is rebuilt.
		presenter.onFirstViewAttach()
	}

	override fun onResume() {
		super.onResume()

		AnalyticsHandler.sendEvent(AnalyticsEvents.UserActionEvent.ScreenShown("DashboardFragment"))

		presenter.onResume()

		// Checked on every resume, so the service is started again each time the screen returns
		// while the app is in the foreground.
		scheduleServiceStart(false)

		// Reassigns the adapter and click listener on each resume; the lazy adapter keeps the
		// labels added earlier.
		initLabelList()
	}

	override fun onPause() {
		super.onPause()
		presenter.onPause()
	}

	override fun showTemplates(count: Int) {
		Toast.makeText(requireContext(), "load $count", Toast.LENGTH_LONG).show()
	}

	override fun showLabelsPrintingFaked(label: LabelPrintingFaked) {
		// ArrayAdapter notifies the list of the change by default, so the new row appears without
		// further calls.
		labelAdapter.add(label)
	}

	override fun initDeviceControl() {
		binding.testPrintButton.setOnClickListener() {
			presenter.onTestPrintButtonClicked()
		}
		binding.printer.onConBtnClick {
			presenter.onConBtnClicked()
		}

		binding.deviceRegistrationView.apply {
			onClick {
                presenter.onDeviceRegistrationClick()
            }
			onRevokeClick {
                presenter.onRevokeClick()
            }
		}
	}

	override fun openWebForm(registerDeviceUri: String) {
		WebFormUtil.openWebForm(requireContext(), registerDeviceUri)
	}

	override fun showPrintStatus() {
		binding.printer.showNotFound()
	}

	override fun onDestroy() {
		super.onDestroy()
		presenter.onDestroy()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Dialogs go with the view, so none outlives the window they were shown in.
		dialog?.dismiss()
		labelPrintingFakedDialog?.dismiss()
		// Cleared after the dialogs are dismissed, so the fragment does not hold the destroyed
		// view hierarchy.
		_binding = null
	}

	override fun scheduleServiceStart(restart: Boolean) {
		// Starts the service only while a foreground process of this app exists; called from
		// onResume, isBackgroundRunning returns false and the service starts.
		if (!isBackgroundRunning(requireContext())) {
			startForegroundPrinterService()
		}
	}

	override fun showAuthRegistered(deviceType: String) {
		binding.deviceRegistrationView.showRegistered(deviceType)
	}

	override fun showAuthRegistration() {
		binding.deviceRegistrationView.showRegistration()
	}

	override fun showAuthRecovering() {
		binding.deviceRegistrationView.showAuthRecovering()
	}

	override fun showTurnBluetoothDialog() {
		val bluetoothManager = ContextCompat.getSystemService(requireContext(), BluetoothManager::class.java)
		// A null manager or adapter, as on a device without Bluetooth, shows no dialog.
		val bluetoothAdapter = bluetoothManager?.adapter ?: return
		if (!bluetoothAdapter.isEnabled) {
			val builder = AlertDialog.Builder(this.activity)
			builder.setCancelable(true)
			builder.setMessage(R.string.enable_bluetooth)
			builder.setPositiveButton(R.string.ok) { dialog, _ ->
				// BLUETOOTH_CONNECT exists only from Android 12 (S); older versions check BLUETOOTH.
				val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					Manifest.permission.BLUETOOTH_CONNECT
				} else {
					Manifest.permission.BLUETOOTH
				}
				// With the permission already held, the adapter is enabled here; otherwise the
				// request's result callback enables it once the permission is granted.
				if (ContextCompat.checkSelfPermission(requireContext(), permission)
					== PackageManager.PERMISSION_GRANTED
				) {
					bluetoothAdapter.enable()
					dialog.dismiss()
				} else {
					// On Android 12 and later both names are requested, but the callback acts only
					// on BLUETOOTH_CONNECT there.
					val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT)
					} else {
						arrayOf(Manifest.permission.BLUETOOTH)
					}
					activityResultLauncher.launch(permissions)
				}
			}
			builder.setNegativeButton(R.string.no) { dialog, _ ->
				showToastNotification(resources.getString(R.string.bluetooth_is_not_enabled))
				dialog.dismiss()
			}
			// Cancels a prompt still open from an earlier call, so at most one is showing.
			dialog?.cancel()
			dialog = builder.create()
			dialog?.show()
		}

	}

	private fun enableBluetooth() {
		// Called from the permission callback; a null manager or adapter makes it do nothing.
		ContextCompat.getSystemService(requireContext(), BluetoothManager::class.java)?.adapter?.enable()
	}

	override fun showToastNotification(messageId: Int) {
		showToastNotification(getString(messageId))
	}

	override fun showToastNotification(message: String) {
		// Cancelling first makes the new message replace the current toast rather than wait behind
		// it.
		toastNotification?.cancel()
		toastNotification = Toast.makeText(context, message, Toast.LENGTH_LONG)
		toastNotification?.show()
	}

	/**
	 * Among the printer states, only not-connected shows the connect button; each other
	 * showPrinter method hides it.
	 */
	override fun showPrinterNotConnected() {
		binding.printer.showPrinterNotConnected()
		binding.printer.showConBtn()
	}

	override fun showPrinterSearching() {
		binding.printer.showPrinterSearching()
		binding.printer.hideConBtn()
	}

	override fun showPrinterConnected() {
		binding.printer.showPrinterConnected()
		binding.printer.hideConBtn()
	}

	override fun showPrinterReconnecting() {
		binding.printer.showPrinterReconnecting()
		binding.printer.hideConBtn()
	}

	override fun showPrinterPrinting() {
		binding.printer.showPrinterPrinting()
		binding.printer.hideConBtn()
	}

	override fun showPrinterNotReady() {
		binding.printer.showPrinterNotReady()
		binding.printer.hideConBtn()
	}

	private fun startForegroundPrinterService() {
		// From Android O a service started from the app must be started with
		// startForegroundService; older versions use startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(
				requireContext(),
				Intent(requireContext(), ForegroundPrinterService::class.java)
			)
		} else {
			requireContext().startService(
				Intent(
					requireContext(),
					ForegroundPrinterService::class.java
				)
			)
		}
	}

	private fun initLabelList() {
		binding.labelsPrintingFakedView.adapter = labelAdapter
		// The clicked item is read back from the adapter, and the new dialog replaces the stored
		// reference so onDestroyView can dismiss it.
		binding.labelsPrintingFakedView.setOnItemClickListener { parent, view, position, id ->
			AnalyticsHandler.sendEvent(AnalyticsEvents.UserActionEvent.UserClick(clickAction = "clickOnFakeLabel"))
			labelPrintingFakedDialog =
				showLabelPrintingFakedDialog(parent.getItemAtPosition(position) as LabelPrintingFaked)
		}
	}

	/**
	 * Scales the image so its height covers 34% of the window's height in portrait or width in
	 * landscape. For example, a portrait window 2000 px high and an image 400 px high give a scale
	 * of 2000 * 0.34 / 400 = 1.7. In landscape the display matrix also turns the image back by 90
	 * degrees around a pivot at half the scaled shorter side on both axes.
	 */
	private fun showLabelPrintingFakedDialog(label: LabelPrintingFaked): AlertDialog {
		val isLandscape =
			resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

		// Window size in pixels, x being the width and y the height.
		val windowSize = Point().also { size ->
			requireActivity().windowManager.defaultDisplay.getSize(size)
		}
		val matrix = Matrix()
		val scale = (if (isLandscape) {
			windowSize.x
		} else {
			windowSize.y
		}) * .34f / label.image.height

		matrix.postScale(scale, scale)
		if (isLandscape) {
			val pivot = scale * minOf(label.image.width, label.image.height) / 2
			matrix.postRotate(-90f, pivot, pivot)
		}

		val matrixRotate = Matrix()

		// Turning the bitmap by 90 degrees swaps its width and height; the true flag below turns
		// on filtering for smoother scaling.
		matrixRotate.postRotate(90f)

		val rotatedBitmap = Bitmap.createBitmap(
			label.image,
			0,
			0,
			label.image.width,
			label.image.height,
			matrixRotate,
			true
		)

		val imageView = ImageView(requireContext()).also { imageView ->
			imageView.setImageBitmap(rotatedBitmap)
			// The MATRIX scale type is needed for imageMatrix to take effect.
			imageView.scaleType = ImageView.ScaleType.MATRIX
			imageView.imageMatrix = matrix
			// Makes the view ask for as much height as its parent allows, so it fills the dialog
			// instead of wrapping the bitmap.
			imageView.minimumHeight = Int.MAX_VALUE
		}

		val dialog = AlertDialog.Builder(requireContext())
			.setView(imageView)
			.create()

		// Tapping the image closes the dialog and removes that label from the list; closing the
		// dialog any other way keeps the label.
		imageView.setOnClickListener {
			dialog.dismiss()
			labelAdapter.remove(label)
		}

		dialog.show()
		// Stretches the dialog window to the full screen once it is showing.
		dialog.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
		return dialog
	}

	/**
	 * Lists faked labels in the built-in two-line layout, with stickerInfo on the first line and
	 * at on the second.
	 */
	class LabelAdapter(context: Context) : ArrayAdapter<LabelPrintingFaked>(
		context,
		android.R.layout.simple_list_item_2,
		android.R.id.text1,
		ArrayList()
	) {
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			// super writes the item's toString into text1, which the next lines overwrite; a null
			// item leaves both lines empty.
			val view = super.getView(position, convertView, parent)
			val item = getItem(position)

			view.findViewById<TextView>(android.R.id.text1).text = item?.stickerInfo
			view.findViewById<TextView>(android.R.id.text2).text = item?.at

			return view
		}
	}

}
