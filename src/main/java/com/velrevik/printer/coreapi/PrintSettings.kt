/*
 * Describes one print job: the bitmap, copy count, layout parameters and sticker identifiers.
 */
package com.velrevik.printer.coreapi

import android.graphics.Bitmap

class PrintSettings(val bitmap: Bitmap,
                        val count: Int,
                        val printParams: PrintParams,
                        val stickerInfo: String,
                        val stickerId: String
)
