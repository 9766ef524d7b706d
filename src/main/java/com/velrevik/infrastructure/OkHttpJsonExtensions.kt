/*
 * Extensions joining OkHttp and Gson: postJson turns any object into a JSON POST body, and
 * executeUserFriendly runs a call synchronously. Any failure is passed through
 * makeHttpErrorUserFriendly, which maps known errors to friendlier exception types. bodyAsJson
 * parses a 200 response into T. Each call makes its own Gson instance.
 */
package com.velrevik.infrastructure

import com.google.gson.Gson

import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

fun Request.Builder.postJson(body: Any?): Request.Builder {
    val json = Gson().toJson(body)
    // Gson yields "null" both for a null body, which is allowed, and for classes it cannot
    // serialize, such as anonymous ones. A non-null body is needed to tell the two apart.
    if (json == "null" && body != null) {
        throw Exception("JSON serialization failed. Maybe you tried to serialize an anonymous or inner class")
    }
    return this.post(RequestBody.create("application/json".toMediaType(), json))
}

@Throws(Throwable::class)
fun Call.executeUserFriendly(): Response {
    return try {
        execute()
    } catch (error: Throwable) {
        throw error.makeHttpErrorUserFriendly()
    }
}

/**
 * Checks run in order and the first match wins. Example: an UnknownHostException becomes a
 * UserFriendlyException with the original as cause. The 401 text must match as a prefix, trailing
 * space included; anything unmatched is returned unchanged.
 */
fun Throwable.makeHttpErrorUserFriendly(): Throwable {
    return when {
        this is UnknownHostException ||
                message?.contains("EAI_NODATA") == true ||
                message?.contains("Unable to resolve host") == true -> {
            UserFriendlyException.checkInternetConnection(this)
        }

        this is CertificateException || this is CertPathValidatorException -> {
            UserFriendlyException.androidIsOutdated(this)
        }

        message?.startsWith("Unexpected status code returned from negotiate: 401 ") == true -> {
            UnauthorizedException(this)
        }

        else -> this
    }
}

inline fun <reified T> Response.bodyAsJson(): T {
    // Only 200 is accepted, so 201 or 204 throws. string() reads the whole body into memory.
    return if (this.code == 200) {
        Gson().fromJson(body!!.string(), T::class.java)
    } else {
        throw Exception("Unexpected response: ${this.code} ${this.message}")
    }
}
