/*
 * Singleton event key under which NetworkState values are published.
 */
package ru.velrevik.gprinter.infrastructure

object NetworkStateChangedEvent : Event
