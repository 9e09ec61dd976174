/*
 * Holds the current activity list as process-wide state, replaced wholesale from server JSON.
 * showDialogForActivitiesWithTrigger picks the entries for one trigger and line, lets the user
 * edit them, then posts each value to the server and calls onDone.
 */
package com.belratro.core.VAS

import android.content.Context
import android.widget.Toast
import com.belratro.core.Http
import com.belratro.core.R
import java.util.ArrayList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object VASManager {
    private var activities : List<VASActivity> = arrayListOf()

    fun setActivities(_activities : List<VASActivity>) {
        activities = _activities
    }

    fun getActivities() : List<VASActivity> {
        return activities
    }

    fun setActivitiesFromJson(jsonArray : JSONArray?) {
        // A null array keeps the previous list rather than clearing it.
        if (jsonArray == null) return

        var list : ArrayList<VASActivity> = arrayListOf()
        for (i in 0 until jsonArray.length()) {
            val VASJson = jsonArray.optJSONObject(i)
            // Entries whose trigger fromJson cannot read are skipped.
            VASActivity.fromJson(VASJson)?.let { list.add(it) }
        }

        setActivities(list)
    }

    fun showDialogForActivitiesWithTrigger(context : Context, trigger: VASTrigger, line : UUID?, onDone : () -> Unit) {
        val VASactivities = activities.filter {
            // A null line matches only entries with no order line, that is, order-level entries.
            it.typeTrigger == trigger && it.orderLineID == line
        }

        if (VASactivities.isEmpty()) {
            // With nothing to ask, the caller continues without a dialog.
            onDone()
            return
        }

        val dialog = VASDialog(context, VASactivities) {
            val url = "${context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(context.getString(R.string.saved_root_url_key),null)}"

            // Upload each entered value to its order line, or to its order action when no line is given
            for (activity in VASactivities) {
                // The order-action URL is the default; a non-null line replaces it for every
                // entry, since after the filter all of them share that line.
                var uri = url + "/api/v1/orders/orderaction/${activity.orderActionID}/add_vas/"

                if (line != null) {
                    uri = url + "/api/v1/orders/orderline/${line}/add_vas/"
                }

                val jsonData = JSONObject()
                jsonData.put("type", activity.typeID)
                jsonData.put("value", activity.value)

                Http.makeApiPOSTRequest(
                    context,
                    uri,
                    jsonData,
                    {
                    },
                    {
                        Toast.makeText(context, "VAS upload failed", Toast.LENGTH_LONG).show()
                    })
            }

            // Called once after the loop has issued every request; it is not tied to the success
            // callback, which is empty.
            onDone()
        }

        dialog.show()
    }
}
