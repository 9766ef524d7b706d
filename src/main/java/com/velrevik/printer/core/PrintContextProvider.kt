/*
 * Lets callers get a PrintContext without depending on how the implementer creates or stores it.
 */
package com.velrevik.printer.core

interface PrintContextProvider {
    fun printContext(): PrintContext
}
