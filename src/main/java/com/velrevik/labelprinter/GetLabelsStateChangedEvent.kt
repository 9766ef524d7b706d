/*
 * Event key under which GetLabelsState changes are sent on the bus.
 */
package com.velrevik.labelprinter

import ru.velrevik.gprinter.infrastructure.Event

object GetLabelsStateChangedEvent : Event {
}
