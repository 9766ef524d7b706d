/*
 * Singleton bus event, sent after device connection settings are stored.
 */
package com.velrevik.labelprinter.auth

import ru.velrevik.gprinter.infrastructure.Event

object DeviceRegisteredEvent : Event
