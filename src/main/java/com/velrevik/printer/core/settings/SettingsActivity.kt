/*
 * Lets the user edit printer settings kept in a private SharedPreferences file: printer IP, belt
 * height and length, and which printer is chosen. onCreate must bind the views in initUI before
 * setUI fills them from stored values. Apply compares each field with its stored value, writes any
 * change and sends the matching action string through PrintServiceApi. It then closes the screen
 * once both belt sizes are valid numbers. A printer picked in the dialog is only shown until Apply
 * saves it.
 */
package com.velrevik.printer.core.settings

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrevik.printer.core.PrintServiceApi
import com.velrevik.printer.core.R
import com.velrevik.printer.core.utils.hideSoftKeyboard

/**
 * Окно настройки принтера и его параметров. Включает в себя выбор принтера из спика поддерживаемых,
 * а так же настрйоку длины и размера ленты принтера.
 * */
class SettingsActivity : AppCompatActivity() {

    //UI
    lateinit var btnApply: Button
    lateinit var btnChangePrinter: Button
    lateinit var etBeltHeight: EditText
    lateinit var etBeltLength: EditText
    lateinit var etPrintServiceVersion: EditText
    lateinit var etPrinterIp: EditText
    lateinit var settingsActivityContainer: ConstraintLayout
    lateinit var toolbar: Toolbar
    lateinit var tvPrinterName: TextView

    /**
     * All stored settings live in this private file; it is lazy, so it is opened on first use in
     * setUI, when the activity context is ready.
     */
    private val sharedPreferences by lazy { getSharedPreferences(PRINTER_SERVICE_SHARED_PREFS, Context.MODE_PRIVATE) }
    private val printServiceApi by lazy { PrintServiceApi(this) }

    /**
     * This order fixes the dialog indexes: openChangePrinterDialog lists names in this order, and
     * onPrinterChoose maps the clicked index back into this list.
     */
    private val printers: List<PrinterType> by lazy {
        mutableListOf(
            PrinterType.GPrint,
            PrinterType.Zebra
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initUI()
        setUI()
        // Runs after setUI, so the printer label it sets replaces the one setUI showed.
        firstInitSharedPrefsFields()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow acts as back and leaves without saving anything that Apply has not
        // stored.
        onBackPressed()
        return true
    }

    private fun initUI() {
        setContentView(R.layout.activity_settings)

        btnApply = findViewById(R.id.btnApply)
        btnChangePrinter = findViewById(R.id.btnChangePrinter)
        etBeltHeight = findViewById(R.id.etBeltHeight)
        etBeltLength = findViewById(R.id.etBeltLength)
        etPrintServiceVersion = findViewById(R.id.etPrintServiceVersion)
        etPrinterIp = findViewById(R.id.etPrinterIp)
        settingsActivityContainer = findViewById(R.id.settingsActivityContainer)
        toolbar = findViewById(R.id.toolbar)
        tvPrinterName = findViewById(R.id.tvPrinterName)

        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.settings_activity_tittle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Touching the container outside a text field hides the soft keyboard.
        setKeyBoard(settingsActivityContainer)
    }

    private fun setUI() {
        // Each field falls back to a default when its key is unset: an empty IP,
        // DEFAULT_BELT_LENGTH, DEFAULT_BELT_HEIGHT, version 2 and the GPrint name.
        etPrinterIp.setText(
            sharedPreferences.getString(PRINTER_IP, ""),
            TextView.BufferType.EDITABLE
        )
        etBeltLength.setText(
            sharedPreferences.getInt(BELT_LENGTH, DEFAULT_BELT_LENGTH).toString(),
            TextView.BufferType.EDITABLE
        )
        etBeltHeight.setText(
            sharedPreferences.getInt(BELT_HEIGHT, DEFAULT_BELT_HEIGHT).toString(),
            TextView.BufferType.EDITABLE
        )
        etPrintServiceVersion.setText(sharedPreferences.getInt(PRINTER_SERVICE_VERSION, 2).toString())
        tvPrinterName.text = sharedPreferences.getString(CHOSEN_PRINTER, PrinterType.GPrint.printerName)

        btnChangePrinter.setOnClickListener { openChangePrinterDialog() }
        btnApply.setOnClickListener { onButtonApplyClicked() }
    }

    private fun setKeyBoard(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideSoftKeyboard()
                // Returning false does not consume the touch, so the view still handles it
                // normally.
                false
            }
        }
    }

    private fun onButtonApplyClicked() {
        // Each check saves its changed value to preferences itself before its action is sent. All
        // three run on every tap, so several actions can go out at once.
        if (needToUpdatePrinterIp()) printServiceApi.informService("ACTION_UPDATE_PRINTER_IP")
        if (needToUpdateServiceBeltSize()) printServiceApi.informService("ACTION_CHANGE_BELT_SIZE")
        if (needToUpdatePrinter()) printServiceApi.informService("ACTION_CHANGE_DRIVER")

        // The screen stays open while a belt size is empty or not a number, so it can be
        // corrected after the toast.
        if (etBeltHeight.text.toString().toIntOrNull() != null && etBeltLength.text.toString().toIntOrNull() != null) {
            onBackPressed()
        }
    }

    private fun openChangePrinterDialog() {
        //превращаем List<Printer> -> IList<CharSequence>
        val itemList: MutableList<CharSequence> = ArrayList()
        printers.forEach { itemList.add(it.printerName) }

        //Вытаскиваем выбранный ране принтер
        val checkedItem =
            itemList.indexOf(sharedPreferences.getString(CHOSEN_PRINTER, PrinterType.GPrint.printerName))

        AlertDialog.Builder(this)
            .setTitle(R.string.change_printer_dialog_tittle)
            .setSingleChoiceItems(
                itemList.toTypedArray(), checkedItem
            ) { dialogInterface, index -> onPrinterChoose(dialogInterface, index) }
            .show()
    }

    private fun onPrinterChoose(dialogInterface: DialogInterface, index: Int) {
        // Only the label changes here; the choice is saved when Apply runs needToUpdatePrinter.
        tvPrinterName.text = printers[index].printerName
        dialogInterface.dismiss()
    }

    /**
     * Compares the stored name (GPrint if unset) with the label. If they differ, the label is
     * saved and true is returned, so Apply sends ACTION_CHANGE_DRIVER.
     */
    private fun needToUpdatePrinter(): Boolean {
        var result = true
        if (sharedPreferences.getString(CHOSEN_PRINTER, PrinterType.GPrint.printerName) !=
            tvPrinterName.text
        ) {
            sharedPreferences.edit().putString(CHOSEN_PRINTER, tvPrinterName.text.toString()).apply()
        } else result = false

        return result
    }

    private fun needSavePrintVersion(): Boolean =
        sharedPreferences.getInt(PRINTER_SERVICE_VERSION, 2) !=
            etPrintServiceVersion.text.toString().toInt()

    /**
     * Both fields are parsed before anything is saved, so a bad value in either stores neither:
     * height 50 with an empty length throws on the length parse, shows the toast and returns
     * false. With stored values 40 and 110, entering 50 and 110 saves only the height and returns
     * true.
     */
    private fun needToUpdateServiceBeltSize(): Boolean {
        var result = false
        try {
            val newHeightValue = etBeltHeight.text.toString().toInt()
            val oldHeightValue = sharedPreferences.getInt(BELT_HEIGHT, DEFAULT_BELT_HEIGHT)

            val newLengthValue = etBeltLength.text.toString().toInt()
            val oldLengthValue = sharedPreferences.getInt(BELT_LENGTH, DEFAULT_BELT_LENGTH)

            if (oldHeightValue != newHeightValue) {
                updateSharedPrefsHeight(newHeightValue)
                result = true
            }

            if (oldLengthValue != newLengthValue) {
                updateSharedPrefsLength(newLengthValue)
                result = true
            }
        } catch (e: NumberFormatException) {
            Toast.makeText(applicationContext, R.string.fill_size_fields_massage, Toast.LENGTH_LONG).show()
        }
        return result
    }

    private fun needToUpdatePrinterIp(): Boolean {
        var result = false
        val newPrinterIp = etPrinterIp.text.toString()

        // An unset IP reads as empty, so an empty field on a fresh install counts as no change.
        if (sharedPreferences.getString(PRINTER_IP, "") != newPrinterIp) {
            updateSharedPrefsPrinterIp(newPrinterIp)
            result = true
        }
        return result
    }

    private fun updateSharedPrefsHeight(newHeight: Int) {
        sharedPreferences.edit().putInt(BELT_HEIGHT, newHeight).apply()
    }

    private fun updateSharedPrefsLength(newLength: Int) {
        sharedPreferences.edit().putInt(BELT_LENGTH, newLength).apply()
    }

    private fun updateSharedPrefsPrinterIp(newIp: String) {
        sharedPreferences.edit().putString(PRINTER_IP, newIp).apply()
    }

    private fun firstInitSharedPrefsFields() {
        // The count stays 0 until this block first writes printers.size (2), so later launches
        // skip the block.
        val oldCountOfPrinters = sharedPreferences.getInt(COUNT_OF_PRINTERS, 0)
        if (oldCountOfPrinters == 0) {
            sharedPreferences.edit().putInt(COUNT_OF_PRINTERS, printers.size).apply()
            tvPrinterName.text = PrinterType.GPrint.printerName
        }
    }

    /**
     * Preference file name, keys and defaults; the same defaults are passed on every read here, so
     * an unset key shows these values.
     */
    companion object {
        const val PRINTER_SERVICE_SHARED_PREFS = "PRINTER_SERVICE_SHARED_PREFS"

        const val PRINTER_SERVICE_VERSION = "PRINTER_SERVICE_VERSION"

        const val BELT_HEIGHT = "BELT_HEIGHT"
        const val DEFAULT_BELT_HEIGHT = 40
        const val BELT_LENGTH = "BELT_WIDTH"
        const val DEFAULT_BELT_LENGTH = 110

        private const val COUNT_OF_PRINTERS = "COUNT_OF_PRINTERS"

        const val CHOSEN_PRINTER = "CHOSEN_PRINTER"

        const val PRINTER_IP = "PRINTER_IP"

        const val BELT_GAP = "BELT_GAP"
        const val DEFAULT_GAP = 3
    }
}
