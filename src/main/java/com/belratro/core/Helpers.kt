/*
 * Stateless helpers for unit conversion, picking a translation from JSON, dimming nested views,
 * hiding the keyboard and reading Parameters out of JSON.
 */
package com.belratro.core

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.belratro.core.models.Parameters
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object Helpers {
    fun toDP(context: Context, spacing: Double): Int {
        // Multiplies by display density and truncates: density 2.75 with 5 gives 13.75, which is
        // returned as 13.
        val scale = context.resources.displayMetrics.density
        val pixels = scale * spacing
        return pixels.toInt()
    }

    fun toDP(context: Context, spacing: Int): Int {
        return this.toDP(context, spacing.toDouble())
    }

    fun toSP(context: Context, spacing: Double): Int {
        // Same as toDP but uses scaledDensity, so the user's font scale is included.
        val scale = context.resources.displayMetrics.scaledDensity
        val pixels = scale * spacing
        return pixels.toInt()
    }

    fun toSP(context: Context, spacing: Int): Int {
        return this.toSP(context, spacing.toDouble())
    }

    /**
     * Obtains the translation object based on the default language of the device. If the default language doesn't exist we prefer English.
     */
    fun getTranslationFromJson(jsonTranslations: JSONArray?): JSONObject? {
        var englishTranslation: JSONObject? = null
        // Null or empty input returns null. Otherwise an exact match on the device language wins,
        // then the last "EN" entry seen, then the first entry. For a device language of "nl", the
        // code compares against "NL".
        if (jsonTranslations == null || jsonTranslations.length() == 0) {
            return null
        }
        for (i in 0 until jsonTranslations.length()) {
            val translation = jsonTranslations.getJSONObject(i)
            if (translation.optString("language_code") == Locale.getDefault().language.uppercase()) {
                return translation
            }
            if (translation.optString("language_code") == "EN") {
                englishTranslation = translation
            }
        }
        return englishTranslation ?: jsonTranslations.getJSONObject(0)
    }

    /**
     * Set the transparency of all views (including subviews) within a view group.
     */
    fun setTransparencyForViewGroup(viewGroup: ViewGroup, transparency: Float) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)

            // Only leaf views get the alpha; nested groups are recursed into without their own
            // alpha being changed.
            if (child is ViewGroup) {
                setTransparencyForViewGroup(child, transparency)
            } else {
                child.alpha = transparency
            }
        }
    }

    /**
     * Hides the keyboard.
     */
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (view == null) {
            // With nothing focused, a new View that is not attached to any window stands in, and
            // its window token is passed to hideSoftInputFromWindow.
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }



    fun JSONObject.optParameters(key: String = "parameters"): Parameters {
        val parametersJSON = this.optJSONObject(key)
        // A missing key, or one whose value is not a JSON object, yields empty Parameters instead
        // of null.
        return if (parametersJSON == null) {
            Parameters(ArrayList())
        } else {
            Parameters.fromJson(parametersJSON)
        }
    }
}
