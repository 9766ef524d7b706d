/*
 * Drives Bluetooth discovery for GP printers and opens the printer port. Discovery results arrive
 * through the inner receiver, which passes the address of each found device that
 * GPrintDriver.isGpPrinter accepts to the callback. Every receiver registered here is appended to
 * a caller-held list so its owner can unregister it later. registerDiscoveryReceiver has to run
 * before getBtAddress, or found devices reach no receiver.
 */
package com.velrevik.printer.gprint

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import com.velrevik.printer.gprint.callback.BluetoothDeviceCallback
import com.velrevik.printer.gprint.io.GpDevice
import com.velrevik.printer.gprint.io.PrinterParameters

class ConnectionHelper(
    private val context: Context,
    private val receivers: MutableList<BroadcastReceiver>,
    callback: BluetoothDeviceCallback
) {

    private val discoveryReceiver = BluetoothScanBroadcastReceiver(callback)
    private val discoveryFilter = IntentFilter(BluetoothDevice.ACTION_FOUND).apply {
        addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
    }

    fun getBtAddress() {
        scanBluetoothDevices()
    }

    private fun scanBluetoothDevices() {
        // With no default adapter this is null and no scan starts, so the callback is never
        // called.
        adapter?.let {
            // A scan already running is cancelled first so that a new discovery always starts.
            if (it.isDiscovering) it.cancelDiscovery()
            it.startDiscovery()
        }
    }

    fun registerDiscoveryReceiver() {
        context.registerReceiver(discoveryReceiver, discoveryFilter)
        receivers += discoveryReceiver
    }

    /**
     * Re-read from the system on every access rather than cached.
     */
    private val adapter: BluetoothAdapter? get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * The list parameter shadows the constructor's list, so this receiver goes into whichever list
     * the caller passes.
     */
    fun registerBluetoothCloseBroadcast(
        receiver: BroadcastReceiver,
        receivers: MutableList<BroadcastReceiver>
    ) {
        val itFilter = IntentFilter()
        itFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        itFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(receiver, itFilter)
        receivers += receiver
    }

    fun connectToDevice(mPrinterParam: PrinterParameters, mDevice: GpDevice, handler: Handler?) {
        // Nothing happens when the saved open flag is already true, or when checkPortParameters
        // rejects the parameters; otherwise the port is closed and then reopened.
        if (!mPrinterParam.isPortOpen) {
            if (PrintUtils.checkPortParameters(mPrinterParam)) {
                mDevice.closePort()
                mDevice.openPort(mPrinterParam, handler)
            }
        }
    }

    private inner class BluetoothScanBroadcastReceiver(
        private val callback: BluetoothDeviceCallback
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // ACTION_DISCOVERY_FINISHED is also delivered by the filter but is ignored here.
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (GPrintDriver.isGpPrinter(device?.name)) {
                    callback.onDeviceReady(device!!.address)
                }
            }
        }
    }
}
