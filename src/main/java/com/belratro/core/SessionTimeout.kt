/*
 * Stores the session expiry as a string of epoch milliseconds in private SharedPreferences.
 * startSession writes it, isExpired compares it with the clock, and clearSession removes the
 * expiry along with the token and root URL. Writes use apply, so they are visible in memory at
 * once and reach disk asynchronously.
 */
package com.belratro.core

import android.content.Context

internal object SessionTimeout {

    private fun prefs(context: Context) =
        context.getSharedPreferences(
            context.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE
        )

    fun startSession(context: Context, timeoutSeconds: Long?) {
        val editor = prefs(context).edit()
        val expiryKey = context.getString(R.string.saved_session_expiry_key)
        if (timeoutSeconds != null && timeoutSeconds > 0) {
            // For example, a 900-second timeout started at 1,000,000 ms stores "1900000".
            editor.putString(expiryKey, (System.currentTimeMillis() + timeoutSeconds * 1000).toString())
        } else {
            // A null, zero or negative timeout removes the expiry, so the session never expires.
            editor.remove(expiryKey)
        }
        editor.apply()
    }

    fun isExpired(context: Context): Boolean {
        val expiryMs = prefs(context)
            .getString(context.getString(R.string.saved_session_expiry_key), null)
            ?.toLongOrNull() ?: return false
        // Expiry is inclusive: the session counts as expired at exactly the stored millisecond.
        return System.currentTimeMillis() >= expiryMs
    }

    fun clearSession(context: Context) {
        val editor = prefs(context).edit()
        editor.remove(context.getString(R.string.saved_token_key))
        editor.remove(context.getString(R.string.saved_root_url_key))
        editor.remove(context.getString(R.string.saved_session_expiry_key))
        editor.apply()
    }
}
