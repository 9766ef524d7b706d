// Replacement for the Zebra Link-OS SDK's Connection (com.zebra.sdk.comm), which no registry
// serves: the members ZebraPrintDriver and the replacement's printer use.
package com.zebra.sdk.comm

interface Connection {
    @Throws(ConnectionException::class)
    fun open()

    fun close()

    @Throws(ConnectionException::class)
    fun write(data: ByteArray)

    /**
     * Writes data, then reads the answer until isComplete accepts what has come or timeoutMillis
     * pass without it.
     */
    @Throws(ConnectionException::class)
    fun sendAndWaitForResponse(data: ByteArray, timeoutMillis: Int, isComplete: (ByteArray) -> Boolean): ByteArray
}
