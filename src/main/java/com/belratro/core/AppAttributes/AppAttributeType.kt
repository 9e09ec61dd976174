/*
 * Lists the attribute kinds the dialog handles and converts each one to and from the lowercase
 * name used in data. toString and fromString are inverses, so every constant round-trips. TEXT is
 * the only constant whose name differs from its stored name, which is "string".
 */
package com.belratro.core.AppAttributes

enum class AppAttributeType {
    TEXT, BOOLEAN, DATE, DATETIME, INTEGER, FLOAT, TEXTAREA,
    TIME, TIME_SECONDS, TIME_MINUTES, TIME_HOURS, HIDDEN, RELATED_OBJECT, MULTIPLE_CHOICE, FILE;

    override fun toString(): String {
        return when (this) {
            TEXT -> "string"
            BOOLEAN -> "boolean"
            DATE -> "date"
            DATETIME -> "datetime"
            INTEGER -> "integer"
            FLOAT -> "float"
            TEXTAREA -> "textarea"
            TIME -> "time"
            TIME_SECONDS -> "time_seconds"
            TIME_MINUTES -> "time_minutes"
            TIME_HOURS -> "time_hours"
            HIDDEN -> "hidden"
            RELATED_OBJECT -> "related_object"
            MULTIPLE_CHOICE -> "multiple_choice"
            FILE -> "file"
        }
    }

    companion object {
        /**
         * Matching ignores case, so "DateTime" gives DATETIME; any unlisted name, including
         * "text", gives null, which callers must handle.
         */
        fun fromString(value: String): AppAttributeType? {
            return when (value.lowercase()) {
                "string" -> TEXT
                "boolean" -> BOOLEAN
                "date" -> DATE
                "datetime" -> DATETIME
                "integer" -> INTEGER
                "float" -> FLOAT
                "textarea" -> TEXTAREA
                "time" -> TIME
                "time_seconds" -> TIME_SECONDS
                "time_minutes" -> TIME_MINUTES
                "time_hours" -> TIME_HOURS
                "hidden" -> HIDDEN
                "related_object" -> RELATED_OBJECT
                "multiple_choice" -> MULTIPLE_CHOICE
                "file" -> FILE
                else -> null
            }
        }
    }
}
