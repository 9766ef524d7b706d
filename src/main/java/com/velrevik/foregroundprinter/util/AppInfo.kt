/*
 * Pairs an app version string with an app instance id.
 */
package com.velrevik.foregroundprinter.util

data class AppInfo(val version: String, val appInstanceId: String)
