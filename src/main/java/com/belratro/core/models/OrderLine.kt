/*
 * Models one order line as a Parcelable built from a server JSON object by fromJson. It also
 * formats the expiration date and offers getters that read per-line flags and patterns from the
 * attached Parameters. Missing string keys arrive as empty strings rather than null, except where
 * emptyToNull is applied. Each getter delegates to Parameters, which scans its groups in order and
 * uses the first that holds the key.
 */
package com.belratro.core.models

import android.os.Parcelable
import com.belratro.core.Helpers
import com.belratro.core.StringUtils
import com.belratro.core.StringUtils.emptyToNull
import com.belratro.core.StringUtils.nullToEmpty
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Only loadCarrier and quantity can change after construction; initialQuantity is 0.0 when the
 * constructor caller omits it.
 */
@Parcelize
class OrderLine(
    val id: UUID,

    val productCode: String,

    val productName: String,

    val productDescription: String?,

    val productGTIN: String?,

    var loadCarrier: String?,

    var quantity: Double,

    val measurementUnit: String,

    val batchCode: String?,

    val serialNumber: String?,

    val expirationDate: String,

    val initialQuantity: Double = 0.0,

    val parameters: Parameters,

    val parentLineId: UUID?,

    val projectNumber: String?
): Parcelable {

    /**
     * Builds a new yyyy-MM-dd formatter in the default locale on each call and leaves parsing and
     * output format to StringUtils.parseDateToLocalized.
     */
    fun getFormattedExpirationDate(): String {
        val firstDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return StringUtils.parseDateToLocalized(firstDateFormat, expirationDate.nullToEmpty())
    }

    // Parameter getters
    fun getSerialNumberRequired() = parameters.getBooleanByKey("SERIAL_NUMBER_REQUIRED")
    /**
     * Each flag getter is false unless a group holds the key with a true value.
     */
    fun getBatchCodeRequired() = parameters.getBooleanByKey("BATCH_CODE_REQUIRED")
    fun getExpirationDateRequired() = parameters.getBooleanByKey("EXPIRATION_DATE_REQUIRED")

    fun getSerialNumberHidden() = parameters.getBooleanByKey("SERIAL_NUMBER_HIDDEN")
    fun getBatchCodeHidden() = parameters.getBooleanByKey("BATCH_CODE_HIDDEN")
    fun getExpirationDateHidden() = parameters.getBooleanByKey("EXPIRATION_DATE_HIDDEN")

    /**
     * Returns the raw pattern text, or null when no group holds the key.
     */
    fun getSerialNumberRegex() = parameters.getEntryByKey("SERIAL_NUMBER_REGEX")
    fun getBatchCodeRegex() = parameters.getEntryByKey("BATCH_CODE_REGEX")

    fun getBatchCodePrefill() = parameters.getBooleanByKey("BATCH_CODE_PREFILL")
    fun getSerialNumberPrefill() = parameters.getBooleanByKey("SERIAL_NUMBER_PREFILL")
    fun getExpirationDatePrefill() = parameters.getBooleanByKey("EXPIRATION_DATE_PREFILL")

    fun getProjectPrefill() = parameters.getBooleanByKey("PROJECT_PREFILL")

    fun getProductQuantityScan() = parameters.getBooleanByKey("PRODUCT_QUANTITY_SCAN")
    fun getLoadCarrierWeightRequired() = parameters.getBooleanByKey("LOAD_CARRIER_WEIGHT_REQUIRED")

    companion object {
        // UUID.fromString throws IllegalArgumentException when id is missing, since optString then
        // yields an empty string. Quantity becomes NaN when absent, while initial_quantity falls
        // back to 0.0. loadCarrier always starts null. parentLineId is null for a missing or empty
        // order_line and must otherwise parse as a UUID. The project key has a double underscore.
        fun fromJson(json: JSONObject): OrderLine {
            return OrderLine(
                UUID.fromString(json.optString("id")),
                json.optString("product"),
                json.optString("product_name"),
                json.optString("product_description"),
                json.optString("product_gtin"),
                loadCarrier = null,
                json.optDouble("quantity"),
                json.optString("measurement_unit").nullToEmpty(),
                json.optString("batch_code").nullToEmpty(),
                json.optString("serial_number").nullToEmpty(),
                json.optString("expiration_date").nullToEmpty(),
                json.optDouble("initial_quantity", 0.0),
                parameters = with(Helpers) { json.optParameters() },
                parentLineId = json
                    .optString("order_line")
                    .nullToEmpty()
                    .emptyToNull()
                    ?.let { UUID.fromString(it) },
                json.optString("project__number").emptyToNull()
            )
        }
    }
}
