// Replacement for the Zebra Link-OS SDK's ZebraImageAndroid (com.zebra.sdk.graphics.internal),
// which no registry serves: the Android bitmap that ZebraPrinter.printImage sends.
package com.zebra.sdk.graphics.internal

import android.graphics.Bitmap

class ZebraImageAndroid(internal val bitmap: Bitmap)
