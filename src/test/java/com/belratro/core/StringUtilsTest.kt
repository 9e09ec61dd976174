/*
 * Pins the exact outputs of the StringUtils and Helpers utility functions under Robolectric, using
 * literal inputs. Locale.setDefault fixes the default locale wherever formatting or translation
 * lookup depends on it.
 */
package com.belratro.core

import android.graphics.Bitmap
import android.util.Base64
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun numbersAreFormattedWithoutTrailingZeros() {
        // The default locale is fixed so the decimal separator in 12.5 is a dot.
        Locale.setDefault(Locale.US)
        assertEquals("12.5", StringUtils.formatNumber(context, 12.5))
        // A whole value loses its fraction, so 3.0f gives "3". Null counts as zero, and an Int 100
        // keeps its zeros.
        assertEquals("3", StringUtils.formatNumber(context, 3.0f))
        assertEquals("0", StringUtils.formatNumber(context, null as Double?))
        assertEquals("100", StringUtils.formatNumber(context, 100))
    }

    @Test
    fun nullAndEmptyRules() {
        // The literal text "null" and whitespace-only strings both become empty.
        assertEquals("", StringUtils.nullToEmpty("null"))
        assertEquals("", StringUtils.nullToEmpty("  "))
        assertEquals("a", StringUtils.nullToEmpty("a"))
        // emptyToNull treats "-" as empty but leaves whitespace alone, and nullToDash does not
        // trim.
        assertNull(StringUtils.emptyToNull("-"))
        assertEquals(" ", StringUtils.emptyToNull(" "))
        assertEquals("-", StringUtils.nullToDash(null))
        assertEquals(" x", StringUtils.nullToDash(" x"))
        assertEquals(true, StringUtils.intToBool(1))
        assertEquals(false, StringUtils.intToBool(0))
        // Only 1 and 0 map to a Boolean; any other number gives null.
        assertNull(StringUtils.intToBool(2))
        // Empty pieces from the leading and doubled underscores are dropped, and each word gets a
        // capital first letter with the rest lowercased.
        assertEquals("First Name", StringUtils.snakeToTitle("_FIRST__name"))
    }

    @Test
    fun datesHtmlAndImages() {
        val iso = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val localized = StringUtils.parseDateToLocalized(iso, "2026-12-31")
        assertTrue(localized.isNotEmpty())
        // Localizing and then parsing back with the same pattern round-trips. Unparsable or null
        // input gives an empty string.
        assertEquals("2026-12-31", StringUtils.parseDateFromLocalized(iso, localized))
        assertEquals("", StringUtils.parseDateToLocalized(iso, "not a date"))
        assertEquals("", StringUtils.parseDateFromLocalized(iso, null))
        assertEquals("bold", StringUtils.formatHTML("<b>bold</b>").toString())
        val png = Base64.decode(StringUtils.bitMapToBase64String(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)), Base64.DEFAULT)
        // Only the first decoded byte is compared.
        assertEquals(0x89.toByte(), png[0])
    }

    @Test
    fun helpersForSizesTranslationsAndViews() {
        val density = context.resources.displayMetrics.density
        assertEquals((10 * density).toInt(), Helpers.toDP(context, 10))
        assertEquals((10 * context.resources.displayMetrics.scaledDensity).toInt(), Helpers.toSP(context, 10))

        Locale.setDefault(Locale("de"))
        val translations = JSONArray("""[{"language_code": "FR"}, {"language_code": "EN", "name": "en"}, {"language_code": "DE", "name": "de"}]""")
        // Language codes match the default locale regardless of case. An unlisted language falls
        // back to EN, a list without EN falls back to its entry, and an empty list gives null.
        assertEquals("de", Helpers.getTranslationFromJson(translations)!!.getString("name"))
        Locale.setDefault(Locale("nl"))
        assertEquals("en", Helpers.getTranslationFromJson(translations)!!.getString("name"))
        assertEquals("FR", Helpers.getTranslationFromJson(JSONArray("""[{"language_code": "FR"}]"""))!!.getString("language_code"))
        assertNull(Helpers.getTranslationFromJson(JSONArray()))

        val outer = LinearLayout(context)
        val inner = LinearLayout(context).also { outer.addView(it) }
        val leaf = TextView(context).also { inner.addView(it) }
        // Alpha is set on the leaf views inside nested groups, while the groups themselves keep
        // alpha 1.
        Helpers.setTransparencyForViewGroup(outer, 0.5f)
        assertEquals(0.5f, leaf.alpha)
        assertEquals(1f, inner.alpha)

        // optParameters is a member extension, so it needs the with(Helpers) scope. A missing
        // parameters key gives an empty Parameters, not null.
        val parameters = with(Helpers) { org.json.JSONObject("""{"parameters": {"g": [{"K": "v"}]}}""").optParameters() }
        assertEquals("v", parameters.getEntryByKey("K"))
        assertTrue(with(Helpers) { org.json.JSONObject().optParameters() }.objectParameterGroups.isEmpty())
    }
}
