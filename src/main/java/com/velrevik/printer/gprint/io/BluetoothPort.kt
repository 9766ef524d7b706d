package com.velrevik.printer.gprint.io

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.os.Bundle
import android.os.Handler
import com.velrevik.printer.gprint.command.GpCom
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import org.slf4j.LoggerFactory

/**
 * A serial (SPP) link to a Bluetooth printer. connect() opens the RFCOMM socket on its own thread,
 * which then reads: each read goes to the handler as MESSAGE_READ with the bytes under DEVICE_READ
 * and their count under DEVICE_READ_CNT. State changes go to the handler through setState.
 */
class BluetoothPort(private val device: BluetoothDevice?, handler: Handler) : GpPort() {

    companion object {
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val READ_BUFFER_SIZE = 1024
    }

    private val logger = LoggerFactory.getLogger(BluetoothPort::class.java.simpleName)

    @Volatile
    private var socket: BluetoothSocket? = null

    @Volatile
    private var output: OutputStream? = null

    /**
     * Set by stopConnection, so the reader's failure on the closed socket is not taken for a lost link.
     */
    @Volatile
    private var stopped = false

    init {
        mHandler = handler
    }

    override fun connect() {
        setState(GpDevice.STATE_CONNECTING)
        LoggingThread("BluetoothPort") { connectAndRead() }.start()
    }

    @SuppressLint("MissingPermission")
    private fun connectAndRead() {
        val input = try {
            val newSocket = device!!.createRfcommSocketToServiceRecord(SPP_UUID)
            socket = newSocket
            newSocket.connect()
            output = newSocket.outputStream
            newSocket.inputStream
        } catch (e: Exception) {
            logger.info("Bluetooth connection failed: $e")
            closeSocket()
            if (!stopped) connectionFailed()
            return
        }
        if (stopped) return closeSocket()
        setState(GpDevice.STATE_CONNECTED)

        val buffer = ByteArray(READ_BUFFER_SIZE)
        try {
            while (true) {
                val count = input.read(buffer)
                if (count < 0) throw IOException("End of stream")
                val msg = mHandler!!.obtainMessage(GpDevice.MESSAGE_READ)
                msg.data = Bundle().apply {
                    putByteArray(GpDevice.DEVICE_READ, buffer.copyOf(count))
                    putInt(GpDevice.DEVICE_READ_CNT, count)
                }
                mHandler!!.sendMessage(msg)
            }
        } catch (e: IOException) {
            closeSocket()
            if (!stopped) {
                logger.info("Bluetooth connection lost: $e")
                connectionLost()
            }
        }
    }

    override fun stopConnection() {
        stopped = true
        closeSocket()
        setState(GpDevice.STATE_NONE)
    }

    /**
     * The whole array goes out in one write.
     */
    override fun writeDataImmediately(data: ByteArray): GpCom.ErrorCode {
        val out = output
        if (out == null || state != GpDevice.STATE_CONNECTED) return GpCom.ErrorCode.PORT_IS_DISCONNECT
        return try {
            out.write(data)
            out.flush()
            GpCom.ErrorCode.SUCCESS
        } catch (e: IOException) {
            logger.info("Bluetooth write failed: $e")
            GpCom.ErrorCode.FAILED
        }
    }

    override fun flush() {
        output?.flush()
    }

    private fun closeSocket() {
        output = null
        try {
            socket?.close()
        } catch (e: IOException) {
            logger.info("Bluetooth socket close failed: $e")
        }
        socket = null
    }
}
