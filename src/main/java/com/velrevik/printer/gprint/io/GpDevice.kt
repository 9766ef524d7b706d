/*
 * Manages one Bluetooth printer connection through a GpPort. openBluetoothPort checks the adapter
 * and address, replaces any existing port and starts connecting, and state changes reach the
 * caller's Handler through the port. Once the port reports STATE_CONNECTED, sendDataImmediately
 * writes commands in chunks. requestPrinterState sends a fixed request, waits for the first byte
 * to appear in mReceiveQueue and decodes it, closing the port whenever the link cannot be used.
 */
package com.velrevik.printer.gprint.io

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.util.Log
import com.velrevik.printer.gprint.command.GpCom
import java.util.LinkedList
import java.util.Queue

class GpDevice {
    // Message types sent to the Handler
    companion object {
        private const val DEBUG_TAG = "GpDevice"

        const val MESSAGE_STATE_CHANGE = 1
        const val MESSAGE_READ = 2
        const val MESSAGE_WRITE = 3
        const val MESSAGE_DEVICE_NAME = 4
        // Key names used in the Handler message data
        const val DEVICE_NAME = "device_name"
        const val DEVICE_STATUS = "device_status"
        const val TOAST = "toast"
        const val DEVICE_READ = "device.read"
        const val DEVICE_READ_CNT = "device.readcnt"

        // Constants that indicate the current connection state
        const val STATE_NONE = 0       // we're doing nothing
        const val STATE_CONNECTING = 2 // now initiating an outgoing connection
        const val STATE_CONNECTED = 3  // now connected to a remote device
        const val STATE_CONNECTION_LOST = 4    // connection to the remote device was lost
        const val STATE_CONNECTION_FAILED = 5  // connecting to the remote device failed
        val bytesDataRequestState = byteArrayOf(0x1b, 0x21, 0x3f, 0x0d, 0x0a)

        /**
         * Upper bound, in milliseconds, on how long requestPrinterState waits for a reply byte.
         */
        const val timeoutMillis = 3000
    }

    var printerParameters: PrinterParameters? = PrinterParameters()

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mPort: GpPort? = null
    /**
     * Read by requestPrinterState and cleared before each request, so an earlier byte is not taken
     * as the answer.
     */
    var mReceiveQueue: Queue<Byte>? = null

    private var commandType: Int = 1

    init {
        this.mReceiveQueue = LinkedList()
    }

    /**
     * Returns STATE_NONE when there is no port, otherwise the port's own state.
     */
    fun getConnectState(): Int {
        var state = STATE_NONE
        if (mPort != null) {
            Log.d(DEBUG_TAG, "getConnectState ")
        }
        if (mPort != null) {
            state = mPort!!.state
        }
        return state
    }

    /**
     * The parameters are recorded before any check, so they hold the address even when opening
     * stops early. Each failed check logs and returns without touching mPort. A port that is still
     * open is stopped and dropped before the new BluetoothPort is created and told to connect.
     */
    fun openBluetoothPort(addr: String?, mHandler: Handler?) {
        printerParameters?.portType = PrinterParameters.BLUETOOTH
        printerParameters?.bluetoothAddr = addr
        if (null == mHandler) {
            Log.e(DEBUG_TAG, "Parameters is invalid")
            return
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (null == mBluetoothAdapter) {
            Log.e(DEBUG_TAG, "Bluetooth is not support")
            return
        } else if (false == mBluetoothAdapter!!.isEnabled()) {
            Log.e(DEBUG_TAG, "Bluetooth is not open")
            return
        }
        if (false == BluetoothAdapter.checkBluetoothAddress(addr)) {
            Log.e(DEBUG_TAG, "Bluetooth address is invalid")
            return
        }
        val device = mBluetoothAdapter?.getRemoteDevice(addr)
        if (mPort != null) {
            Log.e(DEBUG_TAG, "Bluetooth is open already, try to closing port")
            this.closePort()
        }
        mPort = BluetoothPort(device, mHandler)
        mPort?.connect()
    }

    fun closePort() {
        mPort?.stopConnection()
        mPort = null
    }

    /**
     * Synchronized so that writes from different threads do not interleave their chunks. Any
     * exception during writing becomes FAILED, and a port not in STATE_CONNECTED gives
     * PORT_IS_DISCONNECT.
     */
    @Synchronized
    fun sendDataImmediately(command: ByteArray): GpCom.ErrorCode {
        if (mPort == null)
            return GpCom.ErrorCode.PORT_IS_NOT_OPEN
        return if ((mPort != null) && (mPort?.state == STATE_CONNECTED)) {
            try {
                sendData(command, mPort!!)
            } catch (e: Exception) {
                GpCom.ErrorCode.FAILED
            }
        } else {
            GpCom.ErrorCode.PORT_IS_DISCONNECT
        }
    }

    /**
     * Data of up to 1024 bytes goes out in one write. Longer data is sent as full 1024-byte chunks
     * and then a remainder, stopping at the first chunk that does not report SUCCESS. For 2500
     * bytes, totalCount is 3: two full chunks are written, and the last holds 2500 - 2048 = 452
     * bytes. For exactly 2048 bytes, the last chunk is a full 1024.
     */
    private fun sendData(data: ByteArray, gpPort: GpPort): GpCom.ErrorCode {
        var totalCount = 0
        var times = 0
        val packSize = 1024
        if (data.size <= packSize) {
            return (gpPort.writeDataImmediately(data))
        }
        totalCount = data.size / packSize
        if (data.size % packSize != 0) {
            totalCount++
        }

        val bytes = ByteArray(packSize)
        var result: GpCom.ErrorCode = GpCom.ErrorCode.PORT_IS_NOT_OPEN
        while (times < totalCount - 1) {
            System.arraycopy(data, times * packSize, bytes, 0, packSize)
            result = gpPort.writeDataImmediately(bytes)
            if (result != GpCom.ErrorCode.SUCCESS)
                return result
            times++
        }
        val last = data.size - times * packSize
        val lastbytes = ByteArray(last)
        System.arraycopy(data, data.size - last, lastbytes, 0, last)
        result = gpPort.writeDataImmediately(lastbytes)
        return result
    }

    fun openPort(mPortParam: PrinterParameters, handler: Handler?) {
        openBluetoothPort(mPortParam.bluetoothAddr, handler)
    }

    /**
     * Closes the port and reports OFFLINE if it is not connected or the request cannot be sent.
     */
    fun requestPrinterState(): GpCom.PrinterState {
        if (getConnectState() != STATE_CONNECTED) {
            this.closePort()
            return GpCom.PrinterState.OFFLINE
        }

        val sendDatas = ByteArray(bytesDataRequestState.size)
        System.arraycopy(bytesDataRequestState, 0, sendDatas, 0, bytesDataRequestState.size)

        if (mReceiveQueue != null) {
            mReceiveQueue?.clear()
        }
        val res = sendDataImmediately(sendDatas)
        if (res != GpCom.ErrorCode.SUCCESS) {
            this.closePort()
            return GpCom.PrinterState.OFFLINE
        }

        // Polls every 100 ms and stops at the first byte, blocking the calling thread for up to
        // timeoutMillis.
        val timekeep = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < timekeep) {
            val s = mReceiveQueue?.size ?: 0
            if (s > 0) break
            Thread.sleep(100)
        }

        // Only the first byte is decoded. Zero means READY. Otherwise the bits are tested in the
        // order 0x01, 0x02, 0x04, 0x10, 0x20, so 0x03 gives COVER_OPEN, and 0x08, which has none
        // of these bits, gives ERROR. No byte at all gives TIMEOUT.
        val rdata = mReceiveQueue?.poll()
        if (rdata != null) {
            if (rdata == (0x00).toByte())
                return GpCom.PrinterState.READY
            else if ((rdata.toInt() and (0x01)) > 0)
                return GpCom.PrinterState.COVER_OPEN
            else if ((rdata.toInt() and (0x02)) > 0)
                return GpCom.PrinterState.PAPER_JAM
            else if ((rdata.toInt() and (0x04)) > 0)
                return GpCom.PrinterState.PAPER_ERROR
            else if ((rdata.toInt() and (0x10)) > 0)
                return GpCom.PrinterState.PAUSE
            else if ((rdata.toInt() and (0x20)) > 0)
                return GpCom.PrinterState.PRINTING
            else
                return GpCom.PrinterState.ERROR
        } else {
            return GpCom.PrinterState.TIMEOUT
        }
    }
}
