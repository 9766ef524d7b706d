/*
 * Settings screen that acts as the view for SettingsScreen.Presenter and relays each user change
 * back to it. onCreateView inflates the binding, then onViewCreated injects the presenter,
 * registers this fragment with it, looks up the widgets and calls onFirstViewAttach, which fills
 * the screen through the init and show callbacks. Each field, toggle and spinner writes its value
 * straight back through a presenter method. Resume and pause are forwarded to the presenter, and
 * onDestroyView releases the presenter, the dialog and the binding.
 */
package com.velrevik.foregroundprinter.application.ui.settings

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import com.velrevik.foregroundprinter.PrinterApplication
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.application.service.template.TemplateEntity
import com.velrevik.foregroundprinter.databinding.FragmentNotificationsBinding
import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.velrevik.foregroundprinter.util.AppInfo
import com.velrevik.foregroundprinter.util.WebFormUtil
import javax.inject.Inject
import ru.velrevik.ui.view.SettingSpinnerAdapter

class SettingsFragment : Fragment(), SettingsScreen.View {
    private var _binding: FragmentNotificationsBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; any access outside that window throws a
     * NullPointerException because _binding is null.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var presenter: SettingsScreen.Presenter

    /**
     * These widget references are filled in onViewCreated, and the init callbacks reach them
     * through safe calls, so a null reference skips that field's setup without an error.
     */
    var reloadTemplatesButton: Button? = null
    var progressLoadingTemplates: View? = null
    var etBeltHeight: EditText? = null
    var etBeltLength: EditText? = null
    var etPrinterIp: EditText? = null
    var etLineGap: EditText? = null
    var findMeButton: Button? = null
    var aboutMeButton: Button? = null
    private var appInfoDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context?.applicationContext as PrinterApplication).appComponent.inject(this)
        presenter.setView(this)
        reloadTemplatesButton = view.findViewById(R.id.reloadTemplatesButton)
        progressLoadingTemplates = view.findViewById(R.id.progressLoadingTemplates)
        etBeltHeight = view.findViewById(R.id.etBeltHeight)
        etBeltLength = view.findViewById(R.id.etBeltLength)
        etPrinterIp = view.findViewById(R.id.etPrinterIp)
        etLineGap = view.findViewById(R.id.etLineGap)
        aboutMeButton = view.findViewById(R.id.aboutMeButton)
        findMeButton = binding.findMeButton
        // The presenter calls the init callbacks from here, so the widget fields looked up above
        // must already be assigned.
        presenter.onFirstViewAttach()
        reloadTemplatesButton = view.findViewById(R.id.reloadTemplatesButton)
        progressLoadingTemplates = view.findViewById(R.id.progressLoadingTemplates)
        etBeltHeight = view.findViewById(R.id.etBeltHeight)
        etBeltLength = view.findViewById(R.id.etBeltLength)
        etPrinterIp = view.findViewById(R.id.etPrinterIp)
        etLineGap = view.findViewById(R.id.etLineGap)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHandler.sendEvent(AnalyticsEvents.UserActionEvent.ScreenShown("SettingsFragment"))
        presenter.onResume()
        // Listeners are set again on every resume; setOnClickListener replaces the previous
        // listener rather than adding another one.
        reloadTemplatesButton?.setOnClickListener { presenter.onReloadTemplatesClick() }
        findMeButton?.setOnClickListener { presenter.onFindMeClick() }
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The about dialog goes with the view, so it does not outlive its window.
        appInfoDialog?.dismiss()
        // The presenter is released together with the view, not with the fragment; onViewCreated
        // injects a new one for the next view.
        presenter.onDestroy()
        _binding = null
    }

    override fun showLoading(enable: Boolean) {
        progressLoadingTemplates?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun initAboutMeButton() {
        aboutMeButton?.setOnClickListener { presenter.onAboutMeClicked() }
    }

    override fun initChooseTestTemplate(templates: List<TemplateEntity>, templateName: String) {
        // The spinner holds only names, so the saved template is matched back by its name string.
        val list = templates.map { it.name }
        val adapter = createAdapter(list, R.string.test_template)
        initSpinner(binding.templateChooseSpinner, list, templateName, adapter) { presenter.onTemplateSelected(it) }
    }

    override fun initBeltHeight(beltHeight: String) {
        etBeltHeight?.let {
            initEditTextField(
                it,
                beltHeight,
                saveResultAction = { result -> presenter.updateBeltHeight(result) }
            )
        }
    }

    private fun initEditTextField(
        editText: EditText,
        initText: String,
        saveResultAction: (String) -> Unit
    ) {
        // The text is set before the watcher is attached, so loading the stored value does not
        // save it again.
        editText.setText(initText)
        // Every keystroke with non-empty text saves at once, but clearing the field saves nothing
        // and only shows a toast. For example, deleting "12" down to "" keeps the last saved "1",
        // then typing "5" saves "5". Each call adds another watcher rather than replacing the old
        // one.
        editText.doOnTextChanged { text, _, _, _ ->
            if (text.toString().isNotEmpty()) {
                saveResultAction.invoke(text.toString())
            } else {
                Toast.makeText(
                    editText.context,
                    "Value '$text' not correct",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun initIP(ip: String) {
        etPrinterIp?.let {
            initEditTextField(
                editText = it,
                initText = ip,
                saveResultAction = { result -> presenter.updateIP(result) }
            )
        }
    }

    override fun initUseFakePrinterToggle(fakePrintToggle: Boolean) {
        binding.useFakePrinter.apply {
            // The state is set before the listener is attached, so the initial value is not echoed
            // back to the presenter.
            isChecked = fakePrintToggle
            setOnCheckedChangeListener { _, isChecked ->
                presenter.setUseFakePrinterToggle(isChecked)
            }
        }
    }

    override fun showAppInfo(info: AppInfo) {
        val infoString = buildString {
            appendLine("Version: ${info.version}")
            appendLine("App Instance: ${info.appInstanceId}")
        }
        // The dialog cannot be cancelled, so it closes only through its buttons. Either button
        // dismisses it and triggers onAppInfoDismiss. The reference is kept so that onDestroyView
        // can dismiss it.
        appInfoDialog = AlertDialog.Builder(context)
            .setTitle("About me")
            .setMessage(infoString)
            .setNeutralButton("OK", null)
            .setPositiveButton(R.string.license_agreement) { _, _ ->
                WebFormUtil.openWebForm(requireContext(), AGREEMENT_URI)
            }
            .setOnDismissListener {
                presenter.onAppInfoDismiss()
            }
            .setCancelable(false)
            .create()
            .apply {
                appInfoDialog = this
                show()
            }
    }

    override fun initBeltLength(beltLength: String) {
        etBeltLength?.let {
            initEditTextField(
                it,
                beltLength,
                saveResultAction = { result -> presenter.updateBeltLength(result) }
            )
        }
    }

    private fun setSizesVisible(show: Boolean) {
        // The binding exposes this container as nullable, so the safe call skips it whenever the
        // layout lacks it.
        binding.customSizesFields?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun initUseCustomBeltSettings(enable: Boolean) {
        // The checkbox means "custom sizes", so the presenter receives the inverse. Because the
        // listener is attached before isChecked is set, a change of state fires it. For example,
        // enable = true on an unchecked box calls onUseDefaultSizeChange(false). The explicit
        // setSizesVisible call covers the case where the state does not change.
        binding.useDefaultBeltSettings?.run {
            setOnCheckedChangeListener { _, isChecked ->
                presenter.onUseDefaultSizeChange(!isChecked)
                setSizesVisible(isChecked)
            }
            isChecked = enable
            setSizesVisible(enable)
        }
    }

    override fun initGap(gapSize: String) {
        etLineGap?.let {
            initEditTextField(
                it,
                gapSize,
                saveResultAction = { result -> presenter.updateGapSize(result) }
            )
        }
    }

    override fun initChoosePrinter(printers: List<String>, choosePrinter: String) {
        val adapter = createAdapter(printers, R.string.printer_label)
        initSpinner(binding.printerChooseSpinner, printers, choosePrinter, adapter) {
            presenter.onPrinterSelected(it)
        }
    }

    private fun initSpinner(
        spinner: Spinner,
        values: List<String>,
        chosenValue: String,
        spinnerAdapter: SettingSpinnerAdapter<String>,
        onChooseAction: (chosenValue: String) -> Unit
    ) {
        // The result is -1 when no value equals chosenValue.
        val chosenItemIndex = values.indexOfFirst { it == chosenValue }
        spinner.adapter = spinnerAdapter
        // The listener is attached before setSelection, so the initial selection can be reported
        // back to the presenter as if the user had chosen it.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A null parent yields the string "null" here, and that string is still passed to
                // onChooseAction.
                val selectedItem = parent?.getItemAtPosition(position).toString()
                onChooseAction.invoke(selectedItem)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        spinner.setSelection(chosenItemIndex)
    }

    /**
     * Used for both printer names and template names.
     */
    private fun createAdapter(
        values: List<String>,
        labelStringId: Int
    ): SettingSpinnerAdapter<String> {
        // Both spinners share this closed-state layout, whose tvChosenOption view shows the
        // current value; only the label string differs.
        return SettingSpinnerAdapter(
            this.requireContext(),
            R.layout.settings_spinner_driver_layout,
            R.id.tvChosenOption,
            values
        ).apply {
            setDropDownViewResource(R.layout.setting_spinner_dropdown_item)
            setLabel(R.id.label, labelStringId)
        }
    }

    companion object {
        /**
         * Opened in a web form by the positive button of the about dialog.
         */
        private const val AGREEMENT_URI = "https://agreement.example/license"
    }
}
