/*
 * Declares one top-level string holding this build's version label.
 */
package com.velrevik.foregroundprinter.util

val appVersion = "FP-GP-6-20220714"
