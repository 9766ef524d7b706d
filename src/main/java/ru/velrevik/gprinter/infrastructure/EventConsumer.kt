/*
 * Callback that receives the data attached to a delivered event.
 */
package ru.velrevik.gprinter.infrastructure

interface EventConsumer {
    fun onEvent(data: Any?)
}
