/*
 * Wraps a low-level failure in a readable message and keeps the original as its cause; the
 * factories supply fixed texts for connectivity and outdated-device failures.
 */
package com.velrevik.labelprinter

class UserFriendlyException(message: String, cause: Throwable) : Exception(message, cause) {
    companion object {
        fun checkInternetConnection(cause: Throwable): UserFriendlyException = UserFriendlyException(message = "Could not connect to DodoIS. Please check your Internet connection.", cause = cause)
        fun androidIsOutdated(cause: Throwable): UserFriendlyException = UserFriendlyException(message = "Your Android is outdated and insecure. Please update it or use another device.", cause = cause)
    }
}
