/*
 * Describes a status code parsed from JSON, or a placeholder "none" entry built from a plain
 * label, with toString giving its display text.
 */
package com.belratro.dockinventory.models

import java.util.UUID
import org.json.JSONObject

data class StatusCode(
    val id: UUID,
    val code: String,
    val description: String,
    val color: String,   // hex
    val isNone: Boolean = false,
) {
    val colorInt: Int? get() = parseStatusColor(color)

    /**
     * For example, code "A1" with description "Open" gives "A1 - Open", and a blank description
     * shows just "A1".
     */
    override fun toString(): String =
        if (description.isNotBlank()) "$code - $description" else code

    companion object {
        /**
         * The label becomes the code and isNone is set, so this entry can be told apart from codes
         * read from JSON.
         */
        fun none(label: String) = StatusCode(
            id = UUID(0, 0),
            code = label,
            description = "",
            color = "",
            isNone = true,
        )

        fun fromJson(json: JSONObject): StatusCode? {
            val raw = json.optString("id")
            if (raw.isEmpty()) return null
            return StatusCode(
                id = UUID.fromString(raw),
                code = json.optString("code"),
                description = json.optString("description"),
                color = json.optString("color"),
            )
        }
    }
}
