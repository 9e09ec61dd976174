/*
 * Maps the two display positions to and from their stored names; fromString ignores case, so
 * "APP_AFTER" gives AFTER and any unknown text gives null.
 */
package com.belratro.core.AppAttributes

enum class AppAttributeShow {
    BEFORE, AFTER;

    override fun toString(): String {
        return when (this) {
            BEFORE -> "app_before"
            AFTER -> "app_after"
        }
    }

    companion object {
        fun fromString(value: String): AppAttributeShow? {
            return when (value.lowercase()) {
                "app_before" -> BEFORE
                "app_after" -> AFTER
                else -> null
            }
        }
    }
}
