/*
 * Checks the JSON model parsers and the status colour parser with inline literals, under
 * Robolectric so android.graphics.Color has working code. It covers status and status-code
 * records, orders whose client arrives either as dotted flat keys or as a nested client object,
 * and a shipping unit too incomplete to build. Every expected value comes straight from the
 * literal it is parsed from.
 */
package com.belratro.dockinventory

import android.graphics.Color
import com.belratro.dockinventory.models.ObjectStatus
import com.belratro.dockinventory.models.Order
import com.belratro.dockinventory.models.ShippingUnit
import com.belratro.dockinventory.models.StatusCode
import com.belratro.dockinventory.models.parseStatusColor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Robolectric runner supplies real android.graphics classes, which the colour comparisons
 * below need.
 */
@RunWith(RobolectricTestRunner::class)
class AppModelsTest {

    @Test
    fun statusColoursParseWithOrWithoutHashAndBadOnesGiveNull() {
        // A leading # is optional. Text that is not a hex colour, the empty string included,
        // yields null rather than an exception.
        assertEquals(Color.RED, parseStatusColor("#FF0000"))
        assertEquals(Color.RED, parseStatusColor("FF0000"))
        assertNull(parseStatusColor("not a colour"))
        assertNull(parseStatusColor(""))
        // A status with no color key leaves colorInt null.
        assertNull(ObjectStatus.fromJson(JSONObject("""{"code": "X"}""")).colorInt)
        // toString joins code and description with " - ", and a colour given without # still
        // resolves.
        val code = StatusCode.fromJson(JSONObject("""{"id": "5b1f0c1e-0001-4000-8000-000000000001", "code": "ARR", "description": "Arrived", "color": "00FF00"}"""))!!
        assertEquals("ARR - Arrived", code.toString())
        assertEquals(Color.GREEN, code.colorInt)
        // A record without an id gives null, which is why only the complete one above is unwrapped
        // with !!.
        assertNull(StatusCode.fromJson(JSONObject("""{"code": "no id"}""")))
        // The placeholder built by none shows just the label it was given.
        assertEquals("None", StatusCode.none("None").toString())
    }

    @Test
    fun ordersReadTheClientInEitherShapeAndTheFirstTransportDepot() {
        // order_actions mixes a bare string, a pickup and two transports. The depot must be B, the
        // first transport, after the string and the pickup are skipped.
        val flat = Order.fromJson(JSONObject("""{"number": "1", "client.code": "FLAT", "client.main_resident": {"contact.name1": "Flat Ltd"},
            "order_actions": ["skip", {"action_type": "pickup", "depot_str": "A"}, {"action_type": "transport", "depot_str": "B"},
            {"action_type": "transport", "depot_str": "C"}]}"""))
        assertEquals("FLAT", flat.clientCode)
        assertEquals("Flat Ltd", flat.clientName)
        assertEquals("B", flat.depot)

        // The same client data is held under a nested client object. With no order_actions the
        // depot stays empty.
        val nested = Order.fromJson(JSONObject("""{"number": "2", "client": {"code": "NEST", "main_resident": {"contact.name1": "Nest BV"}}}"""))
        assertEquals("NEST", nested.clientCode)
        assertEquals("Nest BV", nested.clientName)
        assertEquals("", nested.depot)
        // An order without any client gets an empty name instead of failing.
        assertEquals("", Order.fromJson(JSONObject("""{"number": "3"}""")).clientName)
        // A unit carrying only its load-carrier code is rejected as null.
        assertNull(ShippingUnit.fromJson(JSONObject("""{"load_carrier__code": "LC"}""")))
    }
}
