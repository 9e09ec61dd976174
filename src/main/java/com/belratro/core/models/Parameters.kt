/*
 * Holds parameter groups, each with a type and key/value entries, read from and written to a JSON
 * object whose top-level keys are the group types. extendWithLowerLevelParameters merges another
 * set into this one in place. getEntryByKey scans groups in list order, so the first group holding
 * a key decides its value.
 */
package com.belratro.core.models

import android.os.Parcelable
import java.util.Locale
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize class Parameters (
    var objectParameterGroups: MutableList<ObjectParameterGroup>
) : Parcelable {

    companion object {
        fun fromJson(json: JSONObject): Parameters {
            val objectParameterGroups = ArrayList<ObjectParameterGroup>()

            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Each top-level key is wrapped alone as {key: array}. A non-array value makes
                // optJSONArray return null, and put with null leaves the wrapper empty.
                objectParameterGroups.add(ObjectParameterGroup.fromJson(JSONObject().put(key, json.optJSONArray(key))))
            }

            return Parameters(objectParameterGroups)
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        objectParameterGroups.forEach { group ->
            val jsonGroup = JSONArray()
            group.entries.forEach { entry ->
                val jsonEntry = JSONObject()
                jsonEntry.put(entry.key, entry.value)
                jsonGroup.put(jsonEntry)
            }
            // Groups sharing a type overwrite each other here, and the last one is kept.
            json.put(group.type, jsonGroup)
        }
        return json
    }

    /**
     * The other set wins on conflicts. Its values first overwrite matching keys in every own group
     * of any type. They are then all copied into the same-type group, or the group is added as a
     * copy. Example: own A{x=1} and other B{x=2,y=3} give A{x=2} plus a new B{x=2,y=3}.
     */
    fun extendWithLowerLevelParameters(otherParameters: Parameters) {
        otherParameters.objectParameterGroups.forEach { objectParameterGroup ->
            objectParameterGroups.forEach { selfObjectParameterGroup ->
                objectParameterGroup.entries.forEach { (key, value) ->
                    if (selfObjectParameterGroup.entries.contains(key)) {
                        selfObjectParameterGroup.entries[key] = value
                    }
                }
            }
            val objectParameterGroupWithSameType = objectParameterGroups.find { it.type == objectParameterGroup.type }
            if (objectParameterGroupWithSameType != null) {
                objectParameterGroup.entries.forEach { (key, value) ->
                    objectParameterGroupWithSameType.entries[key] = value
                }
            } else {
                objectParameterGroups.add(objectParameterGroup.copy())
            }
        }
    }

    fun getEntryByKey(key: String):String? {
        objectParameterGroups.forEach {
            if (it.entries.containsKey(key)) {
                return it.entries[key]
            }
        }
        return null
    }

    // Only "true" and "false" (case-insensitive) are recognised; anything else yields the default
    fun getBooleanByKey(key: String, default: Boolean = false): Boolean =
        when (getEntryByKey(key)?.lowercase(Locale.ROOT)) {
            "true" -> true
            "false" -> false
            else -> default
        }

}
