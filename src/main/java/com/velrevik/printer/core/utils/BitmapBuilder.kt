package com.velrevik.printer.core.utils

import android.graphics.Bitmap
import com.velrevik.printer.core.entity.Payload
import com.velrevik.printer.coreapi.PrintParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Renders the Mustache template with the sticker data
 * and turns it into a black-and-white bitmap image according to the sent dimensions `printParams`
 */
class BitmapBuilder(private val htmlConverter: HtmlConverter) {
    /**
     * @param template The Mustache template
     * @param stickerEntity Use Mustache to parse the template with external sticker data
     * @param printParams Bitmap image dimensions
     * @return `Flow<Bitmap?>` as a result, where `Bitmap` is the image
     */
    fun buildBitmap(
        template: ByteArray,
        stickerEntity: Payload,
        printParams: PrintParams
    ): Flow<Bitmap?> {
        val html = MustacheHtmlRenderer().convert(template, stickerEntity)
        // The converter receives sizes computed by SizeCalculator from the belt dimensions, not
        // the raw belt values.
        val width = SizeCalculator.calculateWidth(printParams.beltWidth)
        val height = SizeCalculator.calculateHeight(printParams.beltHeight)
        // A null bitmap from the converter stays null in the flow; only non-null results are
        // converted to black and white.
        return htmlConverter
            .convert(html, width, height)
            .map { bitmap ->
                bitmap?.toBlackWhite()
            }
    }
}
