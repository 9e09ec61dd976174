/*
 * Builds an order from JSON where client data may sit under flat dotted keys or inside a nested
 * client object, and takes the depot from the order action list. The shipping unit list starts
 * empty.
 */
package com.belratro.dockinventory.models

import org.json.JSONArray
import org.json.JSONObject

data class Order(
    val number: String,
    val clientCode: String,
    val clientName: String,
    val reference: String,
    val currentStatus: String,
    val depot: String,
    val url: String,
    val shippingUnits: MutableList<ShippingUnit> = mutableListOf(),
) {
    companion object {
        fun fromJson(json: JSONObject): Order {
            // The literal key "client.code" is tried first; an empty value is treated as missing,
            // so the nested client object is consulted next.
            var clientCode = json.optString("client.code").takeIf { it.isNotEmpty() }
            // optString returns "" for an absent key, so clientCode stays null only when there is
            // no client object at all.
            if (clientCode == null) clientCode = json.optJSONObject("client")?.optString("code")
            if (clientCode == null) clientCode = ""

            var mainResident = json.optJSONObject("client.main_resident")
            // Same flat-then-nested lookup as the client code; clientName falls back to "" when
            // neither object exists.
            if (mainResident == null) mainResident = json.optJSONObject("client")?.optJSONObject("main_resident")
            val clientName = mainResident?.optString("contact.name1") ?: ""

            val depot = depotFromActions(json)

            return Order(
                number = json.optString("number"),
                clientCode = clientCode,
                clientName = clientName,
                reference = json.optString("reference"),
                currentStatus = json.optString("current_status"),
                depot = depot,
                url = json.optString("url"),
            )
        }

        // Depot of the first "transport" order action, or "" if there is none.
        private fun depotFromActions(json: JSONObject): String {
            val actions: JSONArray? = json.optJSONArray("order_actions")
            if (actions == null) return ""
            for (i in 0 until actions.length()) {
                // Entries that are not objects are skipped instead of stopping the search.
                val action = actions.optJSONObject(i) ?: continue
                if (action.optString("action_type") == "transport") {
                    return action.optString("depot_str")
                }
            }
            return ""
        }
    }
}
