/*
 * Tests that log events are posted to the label server as JSON log entries, and that a rate limit
 * lets at most six events through in each wall-clock second. The first test registers a launched
 * app with the server, bursts warnings in one second and checks the fields of an entry that got
 * through. The second test calls RateLimitingFilter directly.
 */
package com.velrevik.foregroundprinter.util.logging

import android.content.Context
import ch.qos.logback.classic.spi.LoggingEvent
import ch.qos.logback.core.spi.FilterReply
import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import com.velrevik.infrastructure.AppInstanceIdProviderImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.slf4j.LoggerFactory

@RunWith(RobolectricTestRunner::class)
class HttpLoggingAppenderTest {
    private val server = LabelServer().start()

    @After
    fun stop() {
        AndroidSystem.reset()
        server.close()
    }

    /**
     * Spins in 5 millisecond sleeps until the second count changes, so the calls after it start at
     * the beginning of a fresh one-second window.
     */
    private fun awaitNextSecond() {
        val second = System.currentTimeMillis() / 1000
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(5)
    }

    @Test
    fun logEventsArePostedAsLogEntriesAtMostSixASecond() {
        val app = LaunchedApp().launch()
        app.register(server, server.issueToken(0))
        val logger = LoggerFactory.getLogger("Burst")

        awaitNextSecond()
        // All 20 warnings fall in the same second, so at most six of them may be posted.
        repeat(20) { logger.warn("burst {}", it) }
        awaitNextSecond()
        // the app's own events share the window: log until one gets through
        AndroidSystem.pumpUntil { logger.warn("after"); server.logEntries.any { it["message"].asString == "after" } }

        val burst = server.logEntries.count { it["message"].asString.startsWith("burst") }
        assertTrue("$burst posted", burst <= 6)
        val entry = server.logEntries.first { it["message"].asString == "after" }
        assertEquals(listOf("WARN", "Burst"), listOf(entry["level"].asString, entry["loggerName"].asString))
        // The entry's instance id is the one that AppInstanceIdProviderImpl reads from the db
        // preferences.
        assertEquals(AppInstanceIdProviderImpl(app.activity.getSharedPreferences("db", Context.MODE_PRIVATE)).get(),
            entry["appInstanceId"].asString)
        assertEquals(35, entry["androidSdkVersion"].asInt)
        assertTrue(listOf("threadName", "deviceLocalTime", "printServiceVersion").all { entry[it].asString.isNotEmpty() })
    }

    @Test
    fun rateLimitingFilterPassesSixEventsEachWallClockSecond() {
        val filter = RateLimitingFilter()
        val event = LoggingEvent()

        awaitNextSecond()
        // Eight calls within one second: the first six are NEUTRAL, letting the event on, and the
        // last two are DENY; once the next second starts, the count begins again.
        val replies = List(8) { filter.decide(event) }
        awaitNextSecond()

        assertEquals(List(6) { FilterReply.NEUTRAL } + List(2) { FilterReply.DENY }, replies)
        assertEquals(FilterReply.NEUTRAL, filter.decide(event))
    }
}
