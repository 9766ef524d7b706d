/*
 * Shares a click-name constant and a helper that returns the receiver's runtime simple class name.
 */
package com.velrevik.foregroundprinter.util

const val clickOnFakeLabel = "clickOnFakeLabel"

internal fun Any.getName(): String = this.javaClass.simpleName
