/*
 * Maps the server's type strings to the three input kinds the adapter renders; toString returns
 * the same strings, so they round-trip through JSON.
 */
package com.belratro.core.VAS

import java.util.Locale

enum class VASValueType {
    TEXT,
    BOOLEAN,
    NUMERICAL;
    companion object {
        /**
         * Never null: unknown or empty strings fall back to TEXT.
         */
        fun fromString(value : String) : VASValueType {
            return when (value.lowercase(Locale.ROOT)) {
                "string" -> VASValueType.TEXT
                "boolean" -> VASValueType.BOOLEAN
                "float" -> VASValueType.NUMERICAL
                else -> VASValueType.TEXT
            }
        }
    }

    override fun toString(): String {
        return when (this) {
            TEXT -> "string"
            BOOLEAN -> "boolean"
            NUMERICAL -> "float"
        }
    }
}
