/*
 * Models an order with its lines and parameters, built from a JSON payload or restored from an
 * Android Parcel. fromJson parses the header fields and turns each order_lines element into an
 * OrderLine whose parameters are extended with the order's own. It also passes the vas_activities
 * array to VASManager as a side effect of parsing. writeToParcel and CREATOR must keep the same
 * field order. The remaining methods navigate bundles: a line whose parentLineId points at another
 * line is that line's bundle child.
 */
package com.belratro.core.models

import android.os.Parcel
import android.os.Parcelable
import com.belratro.core.Helpers
import com.belratro.core.StringUtils
import com.belratro.core.VAS.VASManager
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.parcelize.parcelableCreator

open class Order(
    open val id: UUID,
    open val orderNumber: String,
    open val orderDate: String,
    open val clientCode: String,
    open val reference: String,
    open val type: String,
    open val lines: Array<OrderLine>,
    open val location: String?,
    open val description: String,
    open val isCustomsOrder: Boolean,
    open val parameters: Parameters,
    open val currentStatus: String?
) : Parcelable {
    companion object {
        fun fromJson(json: JSONObject): Order {
            val jsonLines = json.optJSONArray("order_lines")
            // The trailing Z expects an RFC 822 offset such as +0100 directly after the seconds.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            val orderCreationDate = StringUtils.parseDateToLocalized(sdf, json.optString("created"))
            val customsMRNs = json.optJSONArray("customs_mrns")
            val parameters = with(Helpers) { json.optParameters() }
            // An absent order_lines array gives an empty range and so no lines; each element must
            // be a JSONObject or the cast throws.
            val linesObjects =
                (0 until (jsonLines?.length() ?: 0)).map {
                    OrderLine.fromJson(
                        jsonLines?.opt(
                            it
                        ) as JSONObject
                    ).also {
                        it.parameters.extendWithLowerLevelParameters(parameters)
                    }
                }
                    .toTypedArray()
            // UUID.fromString throws on a missing or malformed id, and optString turns missing
            // keys into empty strings, so location and currentStatus are never null here.
            val result = Order(
                UUID.fromString(json.optString("id")),
                json.optString("number"),
                orderCreationDate,
                json.optString("client"),
                json.optString("reference"),
                json.optString("type"),
                linesObjects,
                json.optString("location"),
                json.optString("description"),
                customsMRNs != null && customsMRNs.length() > 0,
                parameters,
                json.optString("current_status")
            )
            // This runs only after the Order is built, so a parse failure above leaves VASManager
            // unchanged; a missing vas_activities key passes null.
            VASManager.setActivitiesFromJson(json.optJSONArray("vas_activities"))
            return result
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
            // Fields are read in exactly the order writeToParcel writes them; a null read for any
            // field taken with !! throws, while location and currentStatus may come back null.
            override fun createFromParcel(parcel: Parcel): Order {
                val id = parcel.readSerializable() as UUID
                val orderNumber = parcel.readString()!!
                val orderDate = parcel.readString()!!
                val clientCode = parcel.readString()!!
                val reference = parcel.readString()!!
                val type = parcel.readString()!!
                // The line count comes first, then each line is read in sequence through the
                // OrderLine creator.
                val lines = Array(parcel.readInt()) {
                    parcelableCreator<OrderLine>().createFromParcel(parcel)
                }
                val location = parcel.readString()
                val description = parcel.readString()!!
                val customsOrderImported = parcel.readInt() != 0
                val parameters = parcelableCreator<Parameters>().createFromParcel(parcel)!!
                val orderCurrentStatus = parcel.readString()
                return Order(
                    id,
                    orderNumber,
                    orderDate,
                    clientCode,
                    reference,
                    type,
                    lines,
                    location,
                    description,
                    customsOrderImported,
                    parameters,
                    orderCurrentStatus
                )
            }

            override fun newArray(size: Int): Array<Order?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Walks the bundle tree level by level: each round adds every direct child of the lines being
     * checked and queues only those children that are themselves bundle parents. For example, if A
     * holds B and C and B holds D, round one adds B and C and queues B, and round two adds D,
     * giving B, C, D. Intermediate bundle parents are therefore included in the result.
     */
    fun getLowestLevelChildLinesForBundleLine(bundleLine: OrderLine): List<OrderLine> {
        val results = mutableListOf<OrderLine>()
        var linesToCheck = mutableListOf(bundleLine)
        // Collect the child lines of the given bundle line and of every nested bundle parent line.
        while (linesToCheck.isNotEmpty()) {
            val newLinesToCheck = linesToCheck.toMutableList()
            linesToCheck.forEach { line ->
                results.addAll(lines.filter { it.parentLineId == line.id })
                newLinesToCheck.addAll(getBundleParentLines().filter { it.parentLineId == line.id })
                newLinesToCheck.remove(line)
            }
            linesToCheck = newLinesToCheck
        }
        return results
    }

    /**
     * Returns childLine itself when it has no parent; first throws NoSuchElementException if a
     * parentLineId is not among this order's lines.
     */
    fun getHighestLevelParentForBundleChild(childLine: OrderLine): OrderLine {
        var highestParent = childLine
        // Find and return the highest level parent for the given bundle child.
        while (highestParent.parentLineId != null) {
            highestParent = lines.first { it.id == highestParent.parentLineId }
        }
        return highestParent
    }

    /**
     * A line is a bundle parent when any line names it as its parent; each check scans all lines,
     * so the cost grows with the square of the line count.
     */
    fun getBundleParentLines(): Array<OrderLine> {
        return lines.filter { line -> lines.any { it.parentLineId == line.id } }.toTypedArray()
    }

    /**
     * Keeps the original order and drops each line that some line names as its parent, giving the
     * lines getBundleParentLines leaves out.
     */
    fun getNonBundleParentLines(): Array<OrderLine> {
        val copyArray = lines.toMutableList()
        lines.forEach { line ->
            if (lines.any { it.parentLineId == line.id }) {
                copyArray.remove(line)
            }
        }
        return copyArray.toTypedArray()
    }

    /**
     * Bundle children are the lines with a parentLineId; getNonBundleChildLines returns the rest.
     */
    fun getBundleChildLines(): Array<OrderLine> {
        return lines.filter { it.parentLineId != null }.toTypedArray()
    }

    fun getNonBundleChildLines(): Array<OrderLine> {
        return lines.filter { it.parentLineId == null }.toTypedArray()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Mirrors CREATOR's read order: the lines are preceded by their count, and the Boolean is
     * written as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(id)
        dest.writeString(orderNumber)
        dest.writeString(orderDate)
        dest.writeString(clientCode)
        dest.writeString(reference)
        dest.writeString(type)
        dest.writeInt(lines.size)
        lines.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeString(location)
        dest.writeString(description)
        dest.writeInt(if (isCustomsOrder) 1 else 0)
        parameters.writeToParcel(dest, flags)
        dest.writeString(currentStatus)
    }
}
