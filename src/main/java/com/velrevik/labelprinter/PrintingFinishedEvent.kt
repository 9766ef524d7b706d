package com.velrevik.labelprinter

import ru.velrevik.gprinter.infrastructure.Event

/** Событие о завершении печати этикетки */
object PrintingFinishedEvent : Event
