// Replacement for the Zebra Link-OS SDK's TcpConnection (com.zebra.sdk.comm), which no registry
// serves: a plain TCP socket to the printer's raw port (9100 for the driver).
package com.zebra.sdk.comm

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

class TcpConnection(private val address: String, private val port: Int) : Connection {

    @Volatile
    private var socket: Socket? = null

    @Synchronized
    override fun open() {
        if (socket != null) return
        val newSocket = Socket()
        try {
            newSocket.connect(InetSocketAddress(address, port), CONNECT_TIMEOUT_MILLIS)
        } catch (e: IOException) {
            newSocket.close()
            throw ConnectionException("Could not connect to $address:$port", e)
        }
        socket = newSocket
    }

    /**
     * Not synchronized, so it also ends a read that another thread is blocked in.
     */
    override fun close() {
        val oldSocket = socket
        socket = null
        try {
            oldSocket?.close()
        } catch (e: IOException) {
            // already closed
        }
    }

    @Synchronized
    override fun write(data: ByteArray) {
        val output = openSocket().getOutputStream()
        try {
            output.write(data)
            output.flush()
        } catch (e: IOException) {
            throw ConnectionException("Could not write to $address:$port", e)
        }
    }

    /**
     * The SDK's sendAndWaitForResponse takes an initial timeout, a completion timeout and a
     * terminator string. This stub's waits under one overall deadline and stops when the
     * isComplete predicate accepts the bytes read so far.
     */
    @Synchronized
    override fun sendAndWaitForResponse(data: ByteArray, timeoutMillis: Int, isComplete: (ByteArray) -> Boolean): ByteArray {
        val currentSocket = openSocket()
        val input = currentSocket.getInputStream()
        val answer = ByteArrayOutputStream()
        try {
            // what is left of an earlier answer that came too late is not this one's
            if (input.available() > 0) input.skip(input.available().toLong())
            write(data)
            val deadline = System.currentTimeMillis() + timeoutMillis
            val buffer = ByteArray(1024)
            while (!isComplete(answer.toByteArray())) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) throw ConnectionException("No answer from $address:$port in $timeoutMillis ms")
                currentSocket.soTimeout = left.toInt()
                val count = input.read(buffer)
                if (count < 0) throw ConnectionException("Connection to $address:$port was closed")
                answer.write(buffer, 0, count)
            }
        } catch (e: SocketTimeoutException) {
            throw ConnectionException("No answer from $address:$port in $timeoutMillis ms", e)
        } catch (e: IOException) {
            throw ConnectionException("Could not read from $address:$port", e)
        }
        return answer.toByteArray()
    }

    private fun openSocket(): Socket = socket ?: throw ConnectionException("Connection to $address:$port is not open")

    private companion object {
        const val CONNECT_TIMEOUT_MILLIS = 5000
    }
}
