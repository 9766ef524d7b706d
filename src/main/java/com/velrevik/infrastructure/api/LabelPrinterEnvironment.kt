/*
 * Holds the connection settings for the label printer service, with two HTTPS presets on port 443,
 * and converts them to and from JSON through Gson, so that a string from toString can be read back
 * by parseString.
 */
package com.velrevik.infrastructure.api

import com.google.gson.Gson

/**
 * Connection settings for the label printer service.
 */
data class LabelPrinterEnvironment(
    val address: String,
    val port: Int,
    val useSsl: Boolean,
    val skipNegotiation: Boolean
) {

    companion object {
        val PROD_PIZZA: LabelPrinterEnvironment = https("labelprinter.prod.example")
        val STAGE: LabelPrinterEnvironment = https("labelprinter.stage.example")

        private fun https(address: String): LabelPrinterEnvironment {
            return LabelPrinterEnvironment(
                address = address,
                port = 443,
                useSsl = true,
                skipNegotiation = false
            )
        }

        /**
         * The !! turns a null result from Gson, such as for empty input, into a
         * NullPointerException.
         */
        fun parseString(str: String) =
                Gson().fromJson(str, LabelPrinterEnvironment::class.java)!!
    }

    override fun toString() =
            Gson().toJson(this)
}
