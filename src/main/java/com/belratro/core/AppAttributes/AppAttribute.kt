/*
 * Models one attribute entry read from a group JSON object and lets Android components pass it to
 * each other as a Parcel. fromJson picks the attribute at an index in the group's "attributes"
 * array. It takes resource and show from the group level, and name, description and choices from
 * the translation that Helpers selects. writeToParcel and CREATOR must handle the fields in the
 * same order, and the two enums travel as their constant names.
 */
package com.belratro.core.AppAttributes

import android.os.Parcel
import android.os.Parcelable
import com.belratro.core.Helpers
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class AppAttribute(
    val id: UUID,
    val resource: String,
    val show: AppAttributeShow,
    val code: String,
    val position: Int,
    val name: String,
    val description: String,
    val type: AppAttributeType,
    val choices: List<String>?,
    val required: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field is written in the exact order createFromParcel reads it back. Enums are stored by
     * name so that valueOf can restore them, and required is stored as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(id)
        dest.writeString(resource)
        dest.writeString(show.name)
        dest.writeString(code)
        dest.writeInt(position)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(type.name)
        // A null choices list is written as a marker that createStringArrayList reads back as
        // null, so a missing list stays null after the round trip.
        dest.writeStringList(choices)
        dest.writeInt(if (required) 1 else 0)
    }


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AppAttribute> =
            object : Parcelable.Creator<AppAttribute> {
                override fun createFromParcel(parcel: Parcel): AppAttribute {
                    // Reads the values in writeToParcel order, and any nonzero int restores
                    // required as true.
                    return AppAttribute(
                        parcel.readSerializable() as UUID,
                        parcel.readString() as String,
                        AppAttributeShow.valueOf(parcel.readString() as String),
                        parcel.readString() as String,
                        parcel.readInt(),
                        parcel.readString() as String,
                        parcel.readString() as String,
                        AppAttributeType.valueOf(parcel.readString() as String),
                        parcel.createStringArrayList(),
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<AppAttribute?> {
                    return arrayOfNulls(size)
                }
            }


        /**
         * Returns null when the index holds no object or when show or type cannot be parsed. It
         * throws when "preferences" or "attributes" is absent, because of the !! operators, and
         * UUID.fromString throws on a malformed id.
         */
        @Throws(JSONException::class)
        fun fromJson(
            groupJson: JSONObject,
            index: Int
        ): AppAttribute? {
            val resource = groupJson.optString("resource")
            val show = AppAttributeShow.fromString(
                groupJson.optJSONObject("preferences")!!.optString("show")
            )
            val attributes = groupJson.optJSONArray("attributes")!!
            val attributeJson = attributes.optJSONObject(index)
            return if (attributeJson == null || show == null) {
                null
            } else {
                val translation = Helpers.getTranslationFromJson(attributeJson.optJSONArray("translations"))
                val type = AppAttributeType.fromString(attributeJson.optString("type")) ?: return null
                // For example, a translation with "choices": ["a","b"] gives the list [a, b]. With
                // no translation or no choices array, choices stays null.
                val choices = translation?.optJSONArray("choices")?.let {
                    val list = arrayListOf<String>()
                    for (choiceIndex in 0 until it.length()) list.add(it.optString(choiceIndex))
                    list
                }
                AppAttribute(
                    UUID.fromString(attributeJson.optString("id")),
                    resource,
                    show,
                    attributeJson.optString("code"),
                    attributeJson.optInt("position"),
                    translation?.optString("name") ?: "",
                    translation?.optString("description") ?: "",
                    type,
                    choices,
                    attributeJson.optBoolean("required")
                )
            }
        }

    }

}
