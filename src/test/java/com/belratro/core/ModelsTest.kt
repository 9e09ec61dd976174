/*
 * Checks how the order models parse, query and copy under Robolectric, using one order whose four
 * lines form a two-level bundle tree. The fixtures line and orderJson feed Order.fromJson. The
 * resulting lines are queried, filtered and sent through roundTrip, which writes them to an
 * Android Parcel and reads them back. Other tests cover how Parameters merge, how a nested bundle
 * flattens into summed leaf quantities and survives kotlinx JSON and Parcel, and how Pagination
 * moves between links.
 */
package com.belratro.core

import android.os.Parcel
import android.os.Parcelable
import com.belratro.core.models.BundleConversionOption
import com.belratro.core.models.CodeItem
import com.belratro.core.models.Order
import com.belratro.core.models.OrderLine
import com.belratro.core.models.Pagination
import com.belratro.core.models.Parameters
import com.belratro.core.models.findLinesBasedOnFilters
import com.belratro.core.models.findLinesByProduct
import java.util.UUID
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * Line ids: bundle is the root line KIT, box (BOX) and nut (NUT) hang under it, and bolt
     * (BOLT) hangs under box. The bundle conversion test reuses them as product ids.
     */
    private val bundle = "00000000-0000-4000-8000-0000000000b0"
    private val box = "00000000-0000-4000-8000-0000000000b1"
    private val bolt = "00000000-0000-4000-8000-0000000000c1"
    private val nut = "00000000-0000-4000-8000-0000000000c2"

    /**
     * product_gtin is "000" plus the code's length, so BOLT gets "0004" and every three-letter
     * code gets "0003". batch_code is the text "null", and extra goes in before the closing brace,
     * so it must start with a comma.
     */
    private fun line(id: String, product: String, parent: String? = null, extra: String = "") = """
        {"id": "$id", "product": "$product", "product_name": "$product name", "product_gtin": "000${product.length}",
         "quantity": 2, "measurement_unit": "pcs", "batch_code": "null", "expiration_date": "2026-12-31",
         "order_line": ${if (parent == null) "null" else "\"$parent\""} $extra}"""

    /**
     * The order's parameters set AUTO_COMMIT true and BATCH_CODE_REQUIRED false. Only BOLT has
     * parameters of its own (BATCH_CODE_REQUIRED TRUE and a serial regex), and only NUT has a
     * batch code, B1.
     */
    private val orderJson = JSONObject("""
        {"id": "00000000-0000-4000-8000-000000000001", "number": "ORD-1", "client": "ACME", "reference": "R",
         "type": "outbound", "created": "2026-12-01T10:00:00+0100", "customs_mrns": ["MRN1"], "current_status": "NEW",
         "parameters": {"order": [{"AUTO_COMMIT": "true"}, {"BATCH_CODE_REQUIRED": "false"}]},
         "order_lines": [${line(bundle, "KIT")}, ${line(box, "BOX", bundle)}, ${line(bolt, "BOLT", box,
            ", \"parameters\": {\"line\": [{\"BATCH_CODE_REQUIRED\": \"TRUE\"}, {\"SERIAL_NUMBER_REGEX\": \"^S\"}]}")},
            ${line(nut, "NUT", bundle, ", \"batch_code\": \"B1\"")}]}""")

    /**
     * Rewinds to position 0 after writing so the creator reads from the start and not from the
     * end, and recycles the parcel once the copy is built.
     */
    private inline fun <reified T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * In the tree KIT→BOX→BOLT and KIT→NUT, the lines with children are KIT and BOX, the lines
     * without children are BOLT and NUT, and KIT is the only line without a parent. The non-empty
     * customs_mrns list makes this a customs order.
     */
    @Test
    fun orderFromJsonWithItsBundleLinesAndParcelRoundTrip() {
        val order = Order.fromJson(orderJson)

        assertEquals("ORD-1", order.orderNumber)
        assertTrue(order.isCustomsOrder)
        assertEquals(listOf("KIT", "BOX"), order.getBundleParentLines().map { it.productCode })
        assertEquals(listOf("BOLT", "NUT"), order.getNonBundleParentLines().map { it.productCode })
        assertEquals(listOf("KIT"), order.getNonBundleChildLines().map { it.productCode })
        assertEquals(listOf("BOX", "BOLT", "NUT"), order.getBundleChildLines().map { it.productCode })
        // The expected set for KIT holds every descendant, BOX included, and is compared as a set,
        // so the order is not checked.
        assertEquals(setOf("BOX", "NUT", "BOLT"), order.getLowestLevelChildLinesForBundleLine(order.lines[0]).map { it.productCode }.toSet())
        // BOLT climbs two levels, first to BOX and then to KIT.
        assertEquals("KIT", order.getHighestLevelParentForBundleChild(order.lines[2]).productCode)

        val copy = roundTrip(order, Order.CREATOR)
        assertEquals(order.id, copy.id)
        assertEquals(order.lines.map { it.productCode }, copy.lines.map { it.productCode })
        // After the parcel copy, BOLT's parent link is still a UUID equal to box.
        assertEquals(UUID.fromString(box), copy.lines[2].parentLineId)
        assertEquals("true", copy.parameters.getEntryByKey("AUTO_COMMIT"))
        assertEquals("NEW", copy.currentStatus)
    }

    /**
     * The order's parameters are merged into each line's. KIT has none of its own yet reads
     * AUTO_COMMIT from the order, and a key found nowhere returns the given default.
     */
    @Test
    fun lineParametersAreExtendedByTheOrdersAndReadAsFlags() {
        val lines = Order.fromJson(orderJson).lines

        // The order's value wins over the line's own.
        assertFalse(lines[2].getBatchCodeRequired())
        assertEquals("^S", lines[2].getSerialNumberRegex())
        assertTrue(lines[0].parameters.getBooleanByKey("AUTO_COMMIT"))
        assertFalse(lines[0].getBatchCodeRequired())
        assertNull(lines[0].getSerialNumberRegex())
        assertTrue(lines[0].parameters.getBooleanByKey("MISSING", default = true))
        // The fixture's batch_code text "null" is read as an empty batch code.
        assertEquals("", lines[0].batchCode)
        assertEquals(null, lines[0].parentLineId)
        // Only non-emptiness is checked, so the exact date format is not pinned.
        assertTrue(lines[0].getFormattedExpirationDate().isNotEmpty())

        val copy = roundTrip(lines[2], parcelableCreator<OrderLine>())
        // The merge replaced the line's own value in place: the first entry of the line group now
        // reads "false", and that survives the parcel copy.
        assertEquals("false", copy.parameters.toJson().getJSONArray("line").getJSONObject(0).getString("BATCH_CODE_REQUIRED"))
    }

    @Test
    fun parametersExtendOverwriteAndAppendGroups() {
        // X lives in group a, yet lower's X=2 in group b overwrites it. b keeps its place and the
        // new group c is appended, which gives the groups a, b, c.
        val own = Parameters.fromJson(JSONObject("""{"a": [{"X": "1"}], "b": [{"Y": "1"}]}"""))
        own.extendWithLowerLevelParameters(Parameters.fromJson(JSONObject("""{"b": [{"X": "2"}], "c": [{"Z": "3"}]}""")))

        assertEquals("2", own.getEntryByKey("X"))
        assertEquals(listOf("a", "b", "c"), own.objectParameterGroups.map { it.type })
        assertEquals("3", own.toJson().getJSONArray("c").getJSONObject(0).getString("Z"))
        assertEquals("2", roundTrip(own, parcelableCreator<Parameters>()).getEntryByKey("X"))
    }

    @Test
    fun linesAreFoundByProductCodeOrGtinAndFiltered() {
        val lines = Order.fromJson(orderJson).lines

        // Product codes match exactly. Passing nut's UUID as the second argument leaves no match
        // for BOLT.
        assertEquals(listOf("BOLT"), lines.findLinesByProduct("BOLT", null).map { it.productCode })
        assertEquals(emptyList<String>(), lines.findLinesByProduct("BOLT", UUID.fromString(nut)).map { it.productCode })
        // GTIN "0004" matches "4" and "04": leading zeros are ignored.
        assertEquals(listOf("BOLT"), lines.findLinesByProduct("04", null).map { it.productCode })
        // With checkBatchCode, NUT matches its own batch B1, and nothing matches B2.
        assertEquals(listOf("NUT"), lines.findLinesBasedOnFilters("NUT", null, "B1", null, null, checkBatchCode = true).map { it.productCode })
        assertEquals(emptyList<String>(), lines.findLinesBasedOnFilters("NUT", null, "B2", null, null, checkBatchCode = true).map { it.productCode })
        // A line without a batch code matches any batch.
        assertEquals(listOf("BOLT"), lines.findLinesBasedOnFilters("BOLT", null, "B2", null, "2027-01-01", checkBatchCode = true).map { it.productCode })
        // With checkExpirationDate, BOLT's 2026-12-31 differs from 2027-01-01, so no line is left.
        // The call above passed the same date without that flag and still matched.
        assertEquals(emptyList<String>(), lines.findLinesBasedOnFilters("BOLT", null, null, null, "2027-01-01", checkExpirationDate = true))
    }

    @Test
    fun bundleConversionFlattensLeavesWithMultipliedQuantitiesAndSerializes() {
        // KIT holds 2 BOX, each with 3 BOLT and 4 NUT, plus 1 BOLT directly. BOLT sums to 2×3+1 =
        // 7 and NUT to 2×4 = 8, with one entry per product in the order first reached.
        val option = BundleConversionOption.fromJson(JSONObject("""
            {"id": "$bundle", "code": "KIT", "name": "Kit", "gtin": "1", "contained": [
              {"id": "$box", "code": "BOX", "quantity": 2, "contained": [
                {"id": "$bolt", "code": "BOLT", "quantity": 3, "measurement_unit": "pcs"},
                {"id": "$nut", "code": "NUT", "quantity": 4}]},
              {"id": "$bolt", "code": "BOLT", "quantity": 1}]}"""))

        assertEquals(listOf("BOLT" to 7.0, "NUT" to 8.0), option.bundleLowestLevelProducts.map { it.productCode to it.quantity })
        assertEquals(UUID.fromString(nut), option.bundleLowestLevelProducts[1].productId)

        val json = Json.encodeToString(BundleConversionOption.serializer(), option)
        // The whole JSON is the failure message; the UUID is written as a plain string under
        // bundleProductId.
        assertTrue(json, json.contains("\"bundleProductId\":\"$bundle\""))
        val back = Json.decodeFromString(BundleConversionOption.serializer(), json)
        assertEquals(UUID.fromString(bolt), back.bundleLowestLevelProducts[0].productId)
        // A delta of 0.0 is enough because 8.0 is a whole number that is only copied.
        assertEquals(8.0, roundTrip(option, BundleConversionOption.CREATOR).bundleLowestLevelProducts[1].quantity, 0.0)
    }

    @Test
    fun paginationMovesOnlyWhereALinkExists() {
        // Only real moves count. previous() with no link and next() after its link is cleared are
        // ignored, so two moves give 2. next() also makes the link the new initialUrl.
        var changes = 0
        val pagination = Pagination.fromJson(JSONObject("""{"pagination": {"next": "http://x/?page=2", "previous": null}}"""),
            initialUrl = "http://x/") { changes++ }!!

        assertNull(pagination.previous)
        pagination.previous()
        assertEquals(1, pagination.pageNumber)
        pagination.next()
        assertEquals("http://x/?page=2", pagination.initialUrl)
        assertEquals(2, pagination.pageNumber)
        pagination.setPreviousAndNextFromJson(JSONObject("""{"pagination": {"next": null, "previous": "http://x/"}}"""))
        assertNull(pagination.next)
        pagination.next()
        assertEquals(2, pagination.pageNumber)
        pagination.previous()
        assertEquals(1, pagination.pageNumber)
        assertEquals(2, changes)
        // Without a pagination object, fromJson returns null.
        assertNull(Pagination.fromJson(JSONObject("{}"), initialUrl = "http://x/"))
        // A CodeItem's text form is its code.
        assertEquals("WH-1", CodeItem.fromJson(JSONObject("""{"id": "$nut", "code": "WH-1"}""")).toString())
    }
}
