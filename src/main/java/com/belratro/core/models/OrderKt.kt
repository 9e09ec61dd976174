/*
 * Extension filters that pick order lines for a scanned product code or GTIN, then optionally
 * narrow them by batch code, serial number and expiration date.
 */
@file:JvmName("OrderKt")

package com.belratro.core.models

import com.belratro.core.StringUtils
import java.util.UUID

/**
 * The orderLineId restriction applies only to the product-code match. A GTIN matches on any line,
 * either exactly or after stripping leading zeros, so 000123 matches 123, while 000 reduces to 0
 * rather than empty.
 */
fun Array<OrderLine>.findLinesByProduct(codeOrGtin: String, orderLineId: UUID?): List<OrderLine> {
    return filter {
        ((orderLineId == null || it.id == orderLineId) && it.productCode == codeOrGtin)
                || it.productGTIN == codeOrGtin
                || (
                        it.productGTIN?.replaceFirst("^0+(?!$)".toRegex(), "")
                                ==
                                codeOrGtin.replaceFirst("^0+(?!$)".toRegex(), "")
                        )
    }
}

fun Array<OrderLine>.findLinesBasedOnFilters(
    codeOrGtin: String,
    orderLineId: UUID?,
    batchCode: String?,
    serialNumber: String?,
    expirationDate: String?,
    checkBatchCode: Boolean = false,
    checkSerialNumber: Boolean = false,
    checkExpirationDate: Boolean = false
): List<OrderLine> {
    // Each enabled check lets through a line whose own value is null or empty; otherwise the
    // values must be equal, with nulls read as empty strings.
    return findLinesByProduct(codeOrGtin, orderLineId).filter {
        (!checkBatchCode || (it.batchCode.isNullOrEmpty() || StringUtils.nullToEmpty(it.batchCode) == StringUtils.nullToEmpty(batchCode)))
                &&
                (!checkSerialNumber || (it.serialNumber.isNullOrEmpty() || StringUtils.nullToEmpty(it.serialNumber) == StringUtils.nullToEmpty(serialNumber)))
                &&
                (!checkExpirationDate || (it.expirationDate.isEmpty() || StringUtils.nullToEmpty(it.expirationDate) == StringUtils.nullToEmpty(expirationDate)))
    }
}
