/*
 * Marker interface with no members, used as the key for bus events.
 */
package ru.velrevik.gprinter.infrastructure

interface Event
