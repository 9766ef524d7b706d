/*
 * Exception carrying a message meant to be shown to users, keeping the underlying error as its
 * cause. Its factories serve makeHttpErrorUserFriendly for DNS and certificate failures.
 */
package com.velrevik.infrastructure

class UserFriendlyException(message: String, cause: Throwable) : Exception(message, cause) {
    companion object {
        fun checkInternetConnection(cause: Throwable) =
            UserFriendlyException("Could not connect to AcmeHub. Please check your Internet connection.", cause)

        fun androidIsOutdated(cause: Throwable) =
            UserFriendlyException("Your Android is outdated and insecure. Please update it or use another device.", cause)
    }
}
