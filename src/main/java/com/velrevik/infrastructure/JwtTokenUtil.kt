/*
 * Decodes the payload segment of a JWT as URL-safe Base64 JSON and copies device_id, unit_id and
 * device_type into TokenData, returning partly filled or empty TokenData when claims fail.
 */
package com.velrevik.infrastructure

import android.util.Base64

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.JsonParser

object JwtTokenUtil {

    fun parseToken(token: String): TokenData {
        // chunks[1] is the payload; a token with no dot makes the index throw, which the outer
        // catch turns into an empty TokenData.
        val chunks = token.split(".")
        try {
            val decodedPart = Base64.decode(chunks[1], Base64.URL_SAFE)
            val decoded = JsonParser.parseString(String(decodedPart, Charsets.UTF_8))
            // device_id is required: if it is absent or not a string, the outer catch returns
            // empty TokenData.
            val deviceId = decoded.asJsonObject["device_id"].asString
            // Later claims are read in order, and a failure returns what was read so far, so a
            // missing unit_id also drops device_type.
            val unitId = try {
                decoded.asJsonObject["unit_id"].asString
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                e.printStackTrace()
                return TokenData(
                    deviceId = deviceId
                )
            }
            val deviceType = try {
                decoded.asJsonObject["device_type"].asInt
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                e.printStackTrace()
                return TokenData(
                    unitId = unitId,
                    deviceId = deviceId
                )
            }
            return TokenData(
                deviceType = deviceType,
                unitId = unitId,
                deviceId = deviceId
            )

        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
            e.printStackTrace()
        }
        return TokenData()
    }
}
