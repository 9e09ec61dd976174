/*
 * Holds a type name and its named string parameters, which can be built from JSON, copied, or
 * passed through an Android Parcel. fromJson takes the type from the object's first key and the
 * entries from an array of one-key objects under it. The Parcel form is the type, the entry count,
 * then each key and value, and CREATOR reads them back in that same order.
 */
package com.belratro.core.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class ObjectParameterGroup(
    var type: String,
    // Parameter name mapped to its value.
    var entries: MutableMap<String, String>
) : Parcelable {

    fun copy(): ObjectParameterGroup {
        // A fresh map means later edits to the copy's entries leave this group's map untouched.
        val newEntries = mutableMapOf<String, String>()
        entries.forEach {
            newEntries[it.key] = it.value
        }
        return ObjectParameterGroup(type, newEntries)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeInt(entries.size)
        for (entry in entries) {
            dest.writeString(entry.key)
            dest.writeString(entry.value)
        }
    }

    companion object {

        fun fromJson(json: JSONObject): ObjectParameterGroup {
            val entries = mutableMapOf<String, String>()
            // Only the first key is read, so an empty object throws NoSuchElementException; a key
            // repeated in the array keeps its last value.
            val type = json.keys().next()
            val data = json.getJSONArray(type)
            for (i in 0 until data.length()) {
                val entryObject = data.getJSONObject(i)
                val key = entryObject.keys().next()
                entries[key] = entryObject.optString(key)
            }
            return ObjectParameterGroup(type, entries)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ObjectParameterGroup> = object : Parcelable.Creator<ObjectParameterGroup> {
            override fun createFromParcel(parcel: Parcel): ObjectParameterGroup {
                val type = parcel.readString()!!
                val size = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written.
                val entries = LinkedHashMap<String, String>(size)
                repeat(size) {
                    entries[parcel.readString()!!] = parcel.readString()!!
                }
                return ObjectParameterGroup(type, entries)
            }

            override fun newArray(size: Int): Array<ObjectParameterGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
