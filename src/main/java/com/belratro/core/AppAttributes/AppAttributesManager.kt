/*
 * Keeps one process-wide list of attributes, which is replaced whole from JSON or from a list, and
 * runs those attributes through dialogs. Showing picks the attributes for one resource and display
 * position, sorts them by position and opens one dialog at a time. Each dialog's close callback
 * stores its value under the attribute code and opens the next dialog. When the chain ends, onDone
 * receives the collected map, which can then be passed to uploadAdditionalAttributes.
 */
package com.belratro.core.AppAttributes

import android.content.Context
import android.widget.Toast
import com.belratro.core.Http
import com.belratro.core.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object AppAttributesManager {
    private var appAttributes: List<AppAttribute> = ArrayList()

    val attributes: List<AppAttribute>
        get() = appAttributes

    fun setAppAttributes(_attributes: List<AppAttribute>) {
        appAttributes = _attributes
    }

    /**
     * A null array leaves the current list as it is. Outer entries without an "attributes" array
     * are skipped. For each index j of that array, AppAttribute.fromJson gets the outer entry and
     * j, and null results are dropped.
     */
    fun setAppAttributesFromJson(jsonArray: JSONArray?) {
        if (jsonArray == null) return

        val newAttributes = mutableListOf<AppAttribute>()
        for (i in 0 until jsonArray.length()) {
            val attributes = jsonArray.optJSONObject(i)
                .optJSONArray("attributes") ?: continue
            for (j in 0 until attributes.length()) {
                val attributeJson = jsonArray.optJSONObject(i)
                AppAttribute.fromJson(attributeJson, j)?.let { newAttributes.add(it) }
            }
        }

        setAppAttributes(newAttributes)
    }

    fun showDialogsForAppAttributesWithResourceAndShow(
        context: Context,
        show: AppAttributeShow,
        resource: String,
        onDone: (values: Map<String, Any?>) -> Unit
    ) {
        // For example, two matching attributes at positions 3 and 1 are shown with position 1
        // first.
        val appAttributes = appAttributes.filter { it.show == show && it.resource == resource }.sortedBy { it.position }

        if (appAttributes.isNotEmpty()) {
            showNextDialog(context, appAttributes, 0, mutableMapOf(), onDone)
        } else {
            onDone(mutableMapOf())
        }
    }

    private fun showNextDialog(
        context: Context,
        attrs: List<AppAttribute>,
        index: Int,
        values: MutableMap<String, Any?>,
        onDone: (values: Map<String, Any?>) -> Unit
    ) {
        // Reached after the last dialog closes; an empty selection never gets here, because the
        // public entry calls onDone directly.
        if (index >= attrs.size) {
            onDone(values)
            return
        }

        val attr = attrs[index]

        val dialog = AppAttributeDialog(context, attr) { result: Any? ->
            values[attr.code] = result
            showNextDialog(context, attrs, index + 1, values, onDone)
        }
        dialog.show()
    }

    fun uploadAdditionalAttributes(
        context: Context,
        objectId: UUID,
        resource: String,
        values: Map<String, Any?>
    ) {
        if (values.isEmpty()) return

        val sharedPref = context.getSharedPreferences(
            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )
        val url = sharedPref.getString(context.getString(R.string.saved_root_url_key), null)

        // The base URL is read from shared preferences under the saved root URL key.
        val urlString = "$url/api/v1/generic/additionalattribute/get_or_create_references/"
        val data = JSONObject().apply {
            put("object_id", objectId)
            put("object_resource", resource)
            // The values map is sent as a JSON string inside this field, not as a nested object.
            // The success response is ignored, and only a failure shows a toast.
            put("attributes", JSONObject(values).toString())
        }

        Http.makeApiPOSTRequest(
            context,
            urlString,
            data,
            { _ -> },
            { _ ->
                Toast.makeText(
                    context,
                    "Attributes upload failed",
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    }
}
