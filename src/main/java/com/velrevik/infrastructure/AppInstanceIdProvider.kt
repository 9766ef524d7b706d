/*
 * Supplies an identifier string for this app instance.
 */
package com.velrevik.infrastructure

interface AppInstanceIdProvider {
    fun get(): String
}
