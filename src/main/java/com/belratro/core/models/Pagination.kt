/*
 * Tracks the position in a paged server listing: the URL to load, the next and previous links from
 * the response's pagination object, and a page counter. fromJson builds it from a first response.
 * next() and previous() move to a link and fire onChangeCallback. The new response must then go to
 * setPreviousAndNextFromJson, because moving does not clear the old links.
 */
package com.belratro.core.models

import android.os.Parcelable
import com.belratro.core.StringUtils.emptyToNull
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class Pagination(
    var initialUrl: String,
    var next: String?,
    var previous: String?,
    var pageNumber: Int,
    var onChangeCallback: () -> Unit
) : Parcelable {
    companion object {

        @Suppress("RemoveExplicitTypeArguments")
        fun fromJson(
            json: JSONObject,
            pageNumber: Int = 1,
            initialUrl: String,
            onChangeCallback: () -> Unit = {}
        ): Pagination? {
            // A response without a pagination object gives null, and empty link strings become
            // null.
            val pagination: JSONObject? = json.optJSONObject("pagination")
            return if(pagination != null) {
                val previous = pagination.optString("previous").emptyToNull()
                val next = pagination.optString("next").emptyToNull()
                Pagination(
                    initialUrl,
                    next,
                    previous,
                    pageNumber,
                    onChangeCallback
                )
            } else null
        }
    }

    fun setPreviousAndNextFromJson(json: JSONObject) {
        val pagination: JSONObject? = json.optJSONObject("pagination")
        if (pagination != null) {
            previous = pagination.optString("previous").emptyToNull()
            next = pagination.optString("next").emptyToNull()
        }
    }

    /**
     * Example: with pageNumber 1 and next "p2", initialUrl becomes "p2", pageNumber becomes 2 and
     * the callback runs once. With next null, nothing changes.
     */
    fun next() {
        if (next != null) {
            initialUrl = next!!
            pageNumber++
            onChangeCallback()
        }
    }

    fun previous() {
        if (previous != null) {
            initialUrl = previous!!
            pageNumber--
            onChangeCallback()
        }
    }
}
