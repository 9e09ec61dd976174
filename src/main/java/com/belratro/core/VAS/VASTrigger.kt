/*
 * Two-value trigger with a lowercase wire form used in JSON and a localized label used in the
 * dialog header.
 */
package com.belratro.core.VAS

import android.content.Context
import com.belratro.core.R
import java.util.Locale

enum class VASTrigger {
    BEFORE,
    AFTER;
    companion object {
        /**
         * Case-insensitive; any other text gives null, which makes VASActivity.fromJson drop the
         * entry.
         */
        fun fromString(value : String) : VASTrigger? {
            return when (value.lowercase(Locale.ROOT)) {
                "before" -> BEFORE
                "after" -> AFTER
                else -> null
            }
        }
    }

    override fun toString(): String {
        return when (this) {
            BEFORE -> "before"
            AFTER -> "after"
        }
    }

    fun toStringLocalized(ctx : Context) : String {
        return when (this) {
            BEFORE -> ctx.getString(R.string.before)
            AFTER -> ctx.getString(R.string.after)
        }
    }
}
