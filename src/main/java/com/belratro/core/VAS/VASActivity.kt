/*
 * Models one value-added-service entry: a typed value the user fills in, linked to an order action
 * or an order line. fromJson builds entries from server JSON and toJson writes the same keys back,
 * using the enums' lowercase toString forms. The Parcelable pair moves entries between Android
 * components, so createFromParcel must read fields in exactly the order writeToParcel writes them.
 */
package com.belratro.core.VAS

import android.os.Parcel
import android.os.Parcelable
import com.belratro.core.StringUtils
import java.util.ArrayList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * value is the only mutable field; the list adapter writes user input into it, and the upload
 * later reads it from the same object.
 */
class VASActivity (val id : UUID, var value : String, val typeCode : String, val typeDescription: String, val typeChoices : List<String>, val typeType : VASValueType, val typeTrigger : VASTrigger, val typeID : UUID, val orderActionID : UUID?, val orderLineID : UUID?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VASActivity> = object : Parcelable.Creator<VASActivity> {
            override fun createFromParcel(source: Parcel): VASActivity {
                // Enums are read back with valueOf, which needs the constant name written by
                // writeToParcel, not the lowercase toString form.
                return VASActivity(source.readSerializable() as UUID, source.readString()!!, source.readString()!!, source.readString()!!, source.createStringArrayList()!!, VASValueType.valueOf(source.readString()!!), VASTrigger.valueOf(source.readString()!!), source.readSerializable() as UUID, source.readSerializable() as UUID?, source.readSerializable() as UUID?)
            }

            override fun newArray(size: Int): Array<VASActivity?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null only when the trigger is missing or unrecognised; a missing or malformed id
         * or type__id makes UUID.fromString throw instead.
         */
        fun fromJson(jsonData : JSONObject) : VASActivity? {
            val trigger = VASTrigger.fromString(jsonData.optString("type__trigger")) ?: return null
            // A missing type_choices array leaves the list empty, which the adapter treats as free
            // input rather than a dropdown.
            var choices : JSONArray? = jsonData.optJSONArray("type_choices")
            var choicesList : ArrayList<String> = arrayListOf()

            if (choices != null) {
                for (i in 0 until choices.length()) {
                    choicesList.add(choices.getString(i))
                }
            }

            val id = UUID.fromString(jsonData.optString("id"))
            val typeCode = jsonData.optString("type__code")
            val typeDescription = jsonData.optString("type_description")
            val value = StringUtils.nullToEmpty(jsonData.optString("value"))
            val type = VASValueType.fromString(jsonData.optString("type__type"))
            // Both order links are optional: a UUID is parsed only when the StringUtils chain
            // yields a non-null string, otherwise the field stays null.
            val orderActionID = StringUtils.emptyToNull(StringUtils.nullToEmpty(jsonData.optString("order_action")))?.let {
                UUID.fromString (
                    it
                )
            }
            val orderLineID = StringUtils.emptyToNull(StringUtils.nullToEmpty(jsonData.optString("order_line")))?.let {
                UUID.fromString (
                    it
                )
            }
            val typeID = UUID.fromString(jsonData.optString("type__id"))
            return VASActivity(id, value, typeCode, typeDescription, choicesList, type, trigger, typeID, orderActionID, orderLineID)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(id)
        dest.writeString(value)
        dest.writeString(typeCode)
        dest.writeString(typeDescription)
        dest.writeStringList(typeChoices)
        // Stored as the constant name, matching the valueOf calls in CREATOR.
        dest.writeString(typeType.name)
        dest.writeString(typeTrigger.name)
        dest.writeSerializable(typeID)
        // Nullable ids go through writeSerializable as null and come back as null from
        // readSerializable.
        dest.writeSerializable(orderActionID)
        dest.writeSerializable(orderLineID)
    }

    fun toJson() : JSONObject {
        var jsonData = JSONObject()
        jsonData.put("id", id.toString())
        jsonData.put("value", value)
        jsonData.put("type__code", typeCode)
        jsonData.put("type_description",typeDescription )
        jsonData.put("type_choices", JSONArray(typeChoices))
        jsonData.put("type__type", typeType.toString())
        jsonData.put("type__trigger", typeTrigger.toString())
        jsonData.put("type__id", typeID.toString())
        // Null links are written as JSONObject.NULL, so both keys are always present in the
        // output.
        jsonData.put("order_action", orderActionID?.toString() ?: JSONObject.NULL)
        jsonData.put("order_line", orderLineID?.toString() ?: JSONObject.NULL)

        return jsonData
    }
}
