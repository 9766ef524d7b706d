// Replacement for the Zebra Link-OS SDK's ConnectionException (com.zebra.sdk.comm), which no
// registry serves: the one error the replacement's connection and printer raise.
package com.zebra.sdk.comm

class ConnectionException(message: String, cause: Throwable? = null) : Exception(message, cause)
