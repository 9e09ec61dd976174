/*
 * Reads orders, shipping units and object statuses from the REST API under rootUrl, and posts a
 * status to a unit, all through Http callbacks, so results arrive asynchronously via onResult.
 * Paged endpoints use a local fetchPage that follows pagination.next and appends to one list
 * captured from the enclosing call. When a request fails, each fetch shows a toast and still calls
 * onResult, with null or with the items gathered so far. fetchUnitByCodeOrExternal chains two
 * fetchUnitByCode lookups, and applyStatusToUnit reads selectedStatusCode from the activity.
 */
package com.belratro.dockinventory.surveyActivity

import android.net.Uri
import android.widget.Toast
import com.belratro.core.Http
import com.belratro.dockinventory.R
import com.belratro.dockinventory.SurveyActivity
import com.belratro.dockinventory.models.ObjectStatus
import com.belratro.dockinventory.models.Order
import com.belratro.dockinventory.models.ShippingUnit
import org.json.JSONObject

internal fun SurveyActivity.fetchOrderByNumber(
    number: String,
    onResult: (Order?) -> Unit
) {
    // The Uri builder encodes the value, so a number of "A 1" is sent as number=A%201.
    val url = Uri.parse("$rootUrl/api/v1/orders/order/").buildUpon()
        .appendQueryParameter("number", number)
        .build().toString()
    Http.makeApiGETRequest(this, url, { result ->
        val results = result.optJSONArray("results")
        if (results == null || results.length() == 0) {
            onResult(null)
            return@makeApiGETRequest
        }
        // Only the first match is used; any further orders with the same number are ignored.
        val orderJson = results.getJSONObject(0)
        // optString returns an empty string when "url" is absent, so an empty value means the list
        // entry is used as it is.
        val detailUrl = orderJson.optString("url")
        if (detailUrl.isEmpty()) {
            onResult(Order.fromJson(orderJson))
            return@makeApiGETRequest
        }
        // Load the full order; if that fails, fall back to the list entry
        Http.makeApiGETRequest(this, detailUrl, { detail ->
            onResult(Order.fromJson(detail))
        }, {
            // A failed detail request shows no toast and falls back silently.
            onResult(Order.fromJson(orderJson))
        })
    }, { error ->
        Toast.makeText(this, Http.getErrorMsg(this, error, "Order $number"), Toast.LENGTH_SHORT).show()
        onResult(null)
    })
}

internal fun SurveyActivity.fetchUnitsForOrder(number: String, onResult: (List<ShippingUnit>) -> Unit) {
    // This list is shared by every page request, so the error path can return a partially filled
    // result.
    val allUnits = mutableListOf<ShippingUnit>()
    val startUrl = Uri.parse("$rootUrl/api/v1/transport/shippingunit/").buildUpon()
        .appendQueryParameter("order", number)
        .build().toString()
    // Follows the "next" links until all pages are loaded
    fun fetchPage(url: String) {
        Http.makeApiGETRequest(this, url, { result ->
            val results = result.optJSONArray("results")
            if (results != null) {
                for (i in 0 until results.length()) {
                    // Entries for which fromJson returns null are skipped rather than ending the
                    // load.
                    ShippingUnit.fromJson(results.getJSONObject(i))?.let { allUnits.add(it) }
                }
            }
            // A missing pagination object yields null, and a JSON null under "next" makes
            // optString return the text "null", so both cases end paging.
            val nextUrl = result.optJSONObject("pagination")?.optString("next")
            if (nextUrl.isNullOrEmpty() || nextUrl == "null") {
                onResult(allUnits)
            } else {
                // Each page is requested only after the previous one has returned, so units are
                // appended in page order.
                fetchPage(nextUrl)
            }
        }, { error ->
            Toast.makeText(this, Http.getErrorMsg(this, error, "Shipping units"), Toast.LENGTH_SHORT).show()
            onResult(allUnits)
        })
    }
    fetchPage(startUrl)
}

internal fun SurveyActivity.fetchUnitByCode(
    code: String,
    queryParam: String = "load_carrier__code",
    onResult: (ShippingUnit?) -> Unit
) {
    val url = Uri.parse("$rootUrl/api/v1/transport/shippingunit/").buildUpon()
        .appendQueryParameter(queryParam, code)
        .build().toString()
    Http.makeApiGETRequest(this, url, { result ->
        val results = result.optJSONArray("results")
        if (results == null || results.length() == 0) {
            onResult(null)
            return@makeApiGETRequest
        }
        onResult(ShippingUnit.fromJson(results.getJSONObject(0)))
    }, { error ->
        Toast.makeText(this, Http.getErrorMsg(this, error, "Shipping unit $code"), Toast.LENGTH_SHORT).show()
        onResult(null)
    })
}

internal fun SurveyActivity.fetchUnitByCodeOrExternal(code: String, onResult: (ShippingUnit?) -> Unit) {
    // A request error in the first lookup also gives null and leads to the external_code query, so
    // two toasts can appear.
    fetchUnitByCode(code, "load_carrier__code") { unit ->
        if (unit != null) onResult(unit)
        else fetchUnitByCode(code, "external_code", onResult)
    }
}

internal fun SurveyActivity.fetchStatusesForUnit(loadCarrierId: String, onResult: (List<ObjectStatus>) -> Unit) {
    val allStatuses = mutableListOf<ObjectStatus>()
    val baseUrl = Uri.parse("$rootUrl/api/v1/generic/objectstatus/").buildUpon()
        .appendQueryParameter("object_uuid", loadCarrierId)
        .appendQueryParameter("resource", "loadcarrier")
        .build().toString()
    // Follows the "next" links until all pages are loaded
    fun fetchPage(url: String) {
        Http.makeApiGETRequest(this, url, { result ->
            val results = result.optJSONArray("results")
            if (results != null) {
                for (i in 0 until results.length()) {
                    // Unlike shipping units, statuses are added without a null check.
                    allStatuses.add(ObjectStatus.fromJson(results.getJSONObject(i)))
                }
            }
            val nextUrl = result.optJSONObject("pagination")?.optString("next")
            if (nextUrl.isNullOrEmpty() || nextUrl == "null") {
                onResult(allStatuses)
            } else {
                fetchPage(nextUrl)
            }
        }, { error ->
            Toast.makeText(this, Http.getErrorMsg(this, error, "Statuses"), Toast.LENGTH_SHORT).show()
            onResult(allStatuses)
        })
    }
    fetchPage(baseUrl)
}

internal fun SurveyActivity.applyStatusToUnit(unit: ShippingUnit, description: String) {
    // Nothing is posted when no status code is selected or the selected code is the "none" entry.
    val sc = selectedStatusCode ?: return
    if (sc.isNone) return

    val body = JSONObject()
    body.put("type", sc.id.toString())
    body.put("description", description)

    // The endpoint is formed by appending "add_status/" to the unit's url, so
    // ".../shippingunit/5/" becomes ".../shippingunit/5/add_status/"; success is not reported.
    Http.makeApiPOSTRequest(this, unit.url + "add_status/", body, {
    }, {
        Toast.makeText(this, getString(R.string.status_code_upload_failed), Toast.LENGTH_SHORT).show()
    })
}
