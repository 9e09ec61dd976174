/*
 * Holds an id and code read from the JSON fields "id" and "code"; its string form is just the
 * code.
 */
package com.belratro.core.models

import org.json.JSONObject
import java.util.UUID

open class CodeItem(val id: UUID, val code: String) {
    companion object {
        fun fromJson(json: JSONObject): CodeItem {
            return CodeItem(
                UUID.fromString(json.optString("id")),
                json.optString("code")
            )
        }
    }

    override fun toString(): String {
        return code
    }
}
