/*
 * Holds one status entry parsed from JSON and exposes its hex color string as an Android color
 * Int.
 */
package com.belratro.dockinventory.models

import org.json.JSONObject

data class ObjectStatus(
    val code: String,
    val color: String,       // hex
    val created: String,
    val ownerEmail: String,
) {
    /**
     * Recomputed on each read; null when the color string cannot be parsed.
     */
    val colorInt: Int? get() = parseStatusColor(color)

    companion object {
        fun fromJson(json: JSONObject) = ObjectStatus(
            code = json.optString("code"),
            color = json.optString("color"),
            created = json.optString("created"),
            ownerEmail = json.optString("owner_email"),
        )
    }
}
