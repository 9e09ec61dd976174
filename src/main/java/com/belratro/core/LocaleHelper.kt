package com.belratro.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the interface language that the session saved (a language tag such as "nl"). Without a
 * saved language the context is returned as it is.
 */
object LocaleHelper {
    fun setLocale(context: Context): Context {
        val language = context.getSharedPreferences(
            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE
        ).getString(context.getString(R.string.saved_interface_language_key), null)
        if (language.isNullOrBlank()) {
            return context
        }
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
