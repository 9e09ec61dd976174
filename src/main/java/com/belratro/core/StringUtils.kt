/*
 * Groups stateless helpers that turn numbers, dates, HTML, bitmaps and placeholder strings into
 * display text and back. Numbers are formatted through string resources, and decimal results lose
 * their trailing zeros based on the default locale's separator. The date helpers convert between a
 * fixed pattern supplied by the caller and a system-locale DateFormat style, and they return empty
 * text on parse failure. The null and empty helpers treat the literal text "null" as absent.
 */
package com.belratro.core

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Base64
import androidx.core.os.ConfigurationCompat
import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {

    /**
     * A null value is formatted as 0.0 before the trailing zeros are trimmed.
     */
    fun formatNumber(context: Context, value: Double?): String {
        return trimTrailingZero(
            context.resources.getString(R.string.float_format, value ?: 0.0)
        )
    }

    fun formatNumber(context: Context, value: Float?): String {
        return trimTrailingZero(
            context.resources.getString(R.string.float_format, value ?: 0.0f)
        )
    }

    fun formatNumber(context: Context, value: Int?): String {
        return context.resources.getString(R.string.int_format, value ?: 0)
    }

    /**
     * Zeros are stripped only when the decimal separator is present. For example, "12.500" becomes
     * "12.5" and "3.000" becomes "3." and then "3", while "100" is kept as it is.
     */
    private fun trimTrailingZero(value: String): String {
        val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator.toString()
        return if (value.indexOf(decimalSeparator) < 0) {
            value
        } else {
            var valueTrim = value.replace(Regex("0+$"), "")
            if (valueTrim.endsWith(decimalSeparator)) {
                valueTrim = valueTrim.dropLast(1)
            }
            valueTrim
        }
    }

    /**
     * Converts an HTML string into spanned text.
     */
    fun formatHTML(str: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            /**
             * FROM_HTML_MODE_LEGACY keeps the layout of the older one-argument overload used below
             * API 24.
             */
            Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(str)


    fun parseDateToLocalized(dateParseFormat: SimpleDateFormat, dateStr: String?, dateStyle: Int = DateFormat.SHORT): String {
        // The locale comes from the system configuration, not from the app's context.
        val loc: Locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        val date: Date?
        return try {
            // A null dateStr is parsed as an empty string, which throws ParseException and so
            // returns "".
            date = dateParseFormat.parse(dateStr ?: "")
            if (date != null) DateFormat.getDateInstance(dateStyle, loc).format(date) else ""
        } catch (e: ParseException) {
            ""
        }
    }


    /**
     * Does the reverse of parseDateToLocalized: it reads text in the system locale's style and
     * rewrites it in dateParseFormat's pattern. Null input or a parse failure yields "".
     */
    fun parseDateFromLocalized(dateParseFormat: SimpleDateFormat, dateStr: String?, dateStyle: Int = DateFormat.SHORT): String {
        val loc: Locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        if (dateStr != null) {
            val date: Date?
            return try {
                date = DateFormat.getDateInstance(dateStyle, loc).parse(dateStr)
                if (date != null) dateParseFormat.format(date)
                else return ""
            } catch (e: ParseException) {
                ""
            }
        } else return ""

    }

    fun nullToEmpty(str: String?): String {
        // Whitespace-only strings and the literal "null" also become "".
        return if (str.isNullOrBlank() || str == "null") {
            ""
        } else str
    }

    @JvmName("nullToEmptyExtension") fun String?.nullToEmpty(): String = nullToEmpty(this)

    @JvmName("emptyToNullExtension") fun String?.emptyToNull(): String? = emptyToNull(this)

    fun emptyToNull(str: String?): String? {
        return if (checkIfEmpty(str)) {
            null
        } else str
    }

    /**
     * The text "-" also counts as empty here, so emptyToNull("-") returns null while
     * nullToEmpty("-") keeps "-".
     */
    fun checkIfEmpty(str: String?): Boolean {
        return str == null || str.isEmpty() || str == "null" || str == "-"
    }

    fun nullToDash(str: String?): String {
        // The !! is reached only when nullToEmpty returned non-empty text, which requires a
        // non-null str. For example, "  " gives "-".
        return if (nullToEmpty(str).isEmpty()) "-" else str!!
    }

    fun bitMapToBase64String(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT inserts line
        // breaks into the encoded output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val imageBytes: ByteArray = byteArrayOutputStream.toByteArray()

        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /**
     * Converts a number to a boolean value where
     * 1 gives true, 0 gives false and anything else gives null
     */
    fun intToBool(integer: Int?): Boolean? {
        return when (integer) {
            1 -> {
                true
            }
            0 -> {
                false
            }
            else -> {
                null
            }
        }
    }

    /**
     * For example, "FIRST__NAME_" splits into FIRST, an empty piece, NAME and another empty piece.
     * Filtering drops the empty pieces, and the result is "First Name".
     */
    fun snakeToTitle(input: String): String =
        input
            .split('_')
            .filter { it.isNotEmpty() }
            .joinToString(" ") { word ->
                word.lowercase().replaceFirstChar { c ->
                    if (c.isLowerCase()) c.titlecase() else c.toString()
                }
            }
}
