/*
 * Turns one JSON shipping unit record, whose load carrier fields arrive as flattened
 * double-underscore keys, into a typed unit tied to an order number.
 */
package com.belratro.dockinventory.models

import java.util.UUID
import org.json.JSONObject

data class ShippingUnit(
    val id: UUID,
    val code: String,
    val typeCode: String,
    val externalCode: String,
    val loadCarrierId: String,
    val status: String,
    val orderNumber: String,
    val url: String,
) {
    companion object {
        fun fromJson(json: JSONObject): ShippingUnit? {
            val raw = json.optString("id")
            // An absent or empty id yields null instead of a unit.
            if (raw.isEmpty()) return null
            return ShippingUnit(
                id = UUID.fromString(raw),
                code = json.optString("load_carrier__code"),
                typeCode = json.optString("load_carrier__type__code"),
                externalCode = json.optString("external_code"),
                loadCarrierId = json.optString("load_carrier__pk"),
                status = json.optString("current_status"),
                orderNumber = json.optString("order__number"),
                url = json.optString("url"),
            )
        }
    }
}
