/*
 * Base class for a printer port whose subclasses supply connecting, writing, flushing and closing.
 * It keeps the connection state and reports each change to mHandler as a MESSAGE_STATE_CHANGE
 * message that carries the new state under DEVICE_STATUS.
 */
package com.velrevik.printer.gprint.io

import android.os.Bundle
import android.os.Handler
import com.velrevik.printer.gprint.command.GpCom

abstract class GpPort {
    companion object {
        private const val DEBUG_TAG = "GpPort"
    }

    protected var mState: Int = GpDevice.STATE_NONE
    protected var mmBytesAvailable = 0

    val state: Int
        get() = mState

    protected var mHandler: Handler? = null

    /**
     * Setting the same state again sends nothing. mHandler must be set before the first change,
     * because it is dereferenced with !!.
     */
    @Synchronized protected fun setState(state: Int) {
        if (state != mState) {
            mState = state
            val msg = mHandler!!.obtainMessage(GpDevice.MESSAGE_STATE_CHANGE)
            val bundle = Bundle()
            bundle.putInt(GpDevice.DEVICE_STATUS, state)
            msg.data = bundle
            mHandler!!.sendMessage(msg)
        }
    }

    protected fun connectionFailed() {
        setState(GpDevice.STATE_CONNECTION_FAILED)
    }

    protected fun closePortFailed() {
        setState(GpDevice.STATE_NONE)
    }

    protected fun connectionLost() {
        setState(GpDevice.STATE_CONNECTION_LOST)
    }


    abstract fun connect()
    abstract fun stopConnection()
    abstract fun writeDataImmediately(data: ByteArray): GpCom.ErrorCode
    abstract fun flush()
}
