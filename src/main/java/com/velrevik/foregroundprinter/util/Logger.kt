package com.velrevik.foregroundprinter.util

/**
 * Constant string, returned unchanged on every call. No build data is read.
 */
fun getAppVersion() = "FP-GP-6-20220714"

val appVersion: String get() = getAppVersion()
