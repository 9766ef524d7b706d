/*
 * Logback filter that lets at most six events through per wall-clock second and denies the rest;
 * events it lets through get NEUTRAL, so later filters still decide.
 */
package com.velrevik.foregroundprinter.util.logging

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.filter.Filter
import ch.qos.logback.core.spi.FilterReply

class RateLimitingFilter : Filter<ILoggingEvent>() {

    private var windowOffset = 0L

    private var windowEventCount = 0

    override fun decide(event: ILoggingEvent?): FilterReply {
        if (event == null) return FilterReply.NEUTRAL

        val now = System.currentTimeMillis() / 1000

        // A new second opens a window counting this event as 1; in second 100, events one to six
        // pass and the seventh is denied.
        if (now > windowOffset) {
            windowOffset = now
            windowEventCount = 1
            return FilterReply.NEUTRAL
        }

        if (windowEventCount >= LimitEventsPerSecond) {
            return FilterReply.DENY
        }

        windowEventCount++

        return FilterReply.NEUTRAL
    }

}

private const val LimitEventsPerSecond = 6
