/*
 * Tests how a device token's payload is read into TokenData, and how a hub connection refused with
 * HTTP 401 is turned into an UnauthorizedException.
 */
package com.velrevik.infrastructure

import android.content.Context
import com.velrevik.foregroundprinter.util.appVersion
import com.velrevik.host.LabelServer
import com.velrevik.infrastructure.api.ConnectionProvider
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenRulesTest {

    /**
     * Builds a three-part token with fixed header and signature parts and the payload
     * base64url-encoded without padding, so only the payload varies.
     */
    private fun token(payload: String) = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".c2ln"

    @Test
    fun jwtPayloadIsReadAsBase64UrlAndMissingClaimsFallBack() {
        // this payload's base64url holds '_'
        assertEquals(TokenData(1, "u1", "d???"), JwtTokenUtil.parseToken(token("""{"device_id":"d???","unit_id":"u1","device_type":1}""")))
        // Without unit_id the result equals TokenData with only deviceId set, so the absent claim
        // takes its default.
        assertEquals(TokenData(deviceId = "d"), JwtTokenUtil.parseToken(token("""{"device_id":"d","device_type":1}""")))
        assertEquals(TokenData(unitId = "u", deviceId = "d"), JwtTokenUtil.parseToken(token("""{"device_id":"d","unit_id":"u"}""")))
        // An empty string yields the all-default TokenData rather than an exception.
        assertEquals(TokenData(), JwtTokenUtil.parseToken(""))
    }

    @Test
    fun hubNegotiationRefusedWith401BecomesUnauthorizedException() {
        LabelServer().start().use { server ->
            val connection = ConnectionProvider(RuntimeEnvironment.getApplication().getSharedPreferences("db", Context.MODE_PRIVATE), appVersion)
            // The server never issued the token not-issued, so negotiation is refused with 401.
            connection.setEnvironment("127.0.0.1", server.port, "not-issued", false)

            // The !! fails the test if the connection starts without error.
            val error = runCatching { connection.createHubConnection().start().blockingAwait() }.exceptionOrNull()!!

            assertTrue("$error", error.makeHttpErrorUserFriendly() is UnauthorizedException)
        }
    }
}
