/*
 * Fills a Mustache template from a Payload and returns the rendered text decoded as UTF-8.
 */
package com.velrevik.printer.core.utils

import com.github.mustachejava.DefaultMustacheFactory
import com.velrevik.printer.core.entity.Payload
import java.io.ByteArrayOutputStream
import java.io.PrintWriter

class MustacheHtmlRenderer {

    private companion object {
        const val TEMPLATE = "template"
    }

    /**
     * Created on the first convert call and reused after that.
     */
    private val defaultMustacheFactory: DefaultMustacheFactory by lazy {
        DefaultMustacheFactory()
    }

    fun convert(template: ByteArray, stickerEntity: Payload): String {
        template.inputStream().use { input ->
            val output = ByteArrayOutputStream()
            val writer = PrintWriter(output)
            val reader = input.bufferedReader()

            // Flushing is required before reading output, or text still buffered in the writer
            // would be missing from the result.
            defaultMustacheFactory.compile(reader, TEMPLATE)
                .execute(writer, stickerEntity)
                .flush()
            return output.toByteArray().toString(Charsets.UTF_8)
        }
    }

}
