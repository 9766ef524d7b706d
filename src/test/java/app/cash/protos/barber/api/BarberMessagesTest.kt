/*
 * Tests the Wire-generated DocumentData messages: an encode and decode round trip, and the rule
 * that a Field may set only one value.
 */
package app.cash.protos.barber.api

import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BarberMessagesTest {

    /**
     * The four fields use four different value kinds (string, long, duration and null type), so
     * the round trip covers each kind.
     */
    private val data = DocumentData(
        template_token = "sticker-v1",
        fields = listOf(
            DocumentData.Field(key = "orderNumber", value_string = "42-1"),
            DocumentData.Field(key = "fontSize", value_long = 46),
            DocumentData.Field(key = "shelfLife", value_duration = Duration.ofHours(12)),
            DocumentData.Field(key = "sauces", value_null_type = BarberSignature.Type.STRING)
        )
    )

    @Test
    fun messagesRoundTripThroughTheirWireEncoding() {
        val bytes = DocumentData.ADAPTER.encode(data)

        // Equality checks every field of the decoded message, including the Duration.
        assertEquals(data, DocumentData.ADAPTER.decode(bytes))
        // BarberSignature declares no fields: all of them survive as unknown fields.
        assertArrayEquals(bytes, BarberSignature.ADAPTER.encode(BarberSignature.ADAPTER.decode(bytes)))
    }

    @Test
    fun aFieldHoldsAtMostOneValue() {
        // The lambda only constructs the Field, so the exception comes from the constructor
        // itself, before any encoding.
        assertThrows(IllegalArgumentException::class.java) {
            DocumentData.Field(key = "both", value_string = "x", value_long = 1)
        }
    }
}
