/*
 * Tests that HttpAppVersionChecker returns the server's answer when the request succeeds, and
 * false when it fails, first through a cleared token list and then through a closed server.
 */
package com.velrevik.infrastructure.api

import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpAppVersionCheckerTest {
    private val server = LabelServer().start()

    @After
    fun stop() {
        AndroidSystem.reset()
        server.close()
    }

    @Test
    fun answersWhatTheServerSaysAndFalseOnAnyFailure() {
        val app = LaunchedApp().launch()
        app.register(server, server.issueToken(0))
        val checker = HttpAppVersionChecker(app.connection)
        server.updateRequired = true

        assertTrue(checker.isUpdateRequired())
        // One check call was made, carrying the app's own version.
        assertEquals(listOf(appVersion), server.checkCalls)

        // With its tokens cleared, the server no longer accepts the device's token, and the
        // checker answers false rather than throwing.
        server.tokens.clear()
        assertFalse(checker.isUpdateRequired())
        server.close()
        assertFalse(checker.isUpdateRequired())
    }
}
