/*
 * Sends token-authenticated JSON requests through Volley and turns failures into messages a user
 * can read. init must run first: it builds the shared RequestQueue and opens the preferences file
 * that getHeaders(context) reads the saved token from. Each request method wraps its callbacks in
 * Volley listeners and builds an anonymous JsonObjectRequest that adds those headers, then queues
 * it. The asynchronous methods call onSuccess or onFailure and then onDone on Volley's delivery
 * thread, while the synchronous GET blocks on a RequestFuture. uploadImage builds a JSON body,
 * posts it and reports the outcome with toasts.
 */
package com.belratro.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.belratro.core.models.Pagination

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

object Http {

    /**
     * Assigned only in init, so the one-argument getHeaders throws
     * UninitializedPropertyAccessException if it runs before init.
     */
    private lateinit var sharedPref: SharedPreferences

    /**
     * Default for GET and DELETE; POST uses its own 45000 ms default.
     */
    private var DEFAULT_TIMEOUT_MS = 25000 // 25 seconds
    /**
     * Every request method adds to this one queue, so none of them works before init.
     */
    lateinit var queue: RequestQueue

    /**
     * Calling init again replaces both the queue and the preferences, and later requests use the
     * new ones.
     */
    fun init(context: Context) {
        queue = Volley.newRequestQueue(context)
        sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )
    }

    /**
     * The server's message wins over the local template. For {"error":{"detail":"Not found"}} it
     * returns "Not found". For {"error":"Bad token"}, optJSONObject returns null and the !!
     * throws, so the inner catch reads "Bad token" instead. A body that is not JSON, an empty
     * message or a null error falls through to the localized template.
     */
    fun getErrorMsg(context: Context, error: VolleyError?, obj: String): String {
        // in case of internal error try to use server error message
        try {
            // The body is decoded as UTF-8 whatever charset the response declares.
            val errorResponse = error?.networkResponse?.data?.toString(Charsets.UTF_8)
            var errorMsg: String? = null

            if (errorResponse != null) {
                val errorJson = JSONObject(errorResponse)

                try {
                    // Use detail message from server.
                    errorMsg = errorJson.optJSONObject("error")!!.optString("detail")
                } catch (e: Exception) {
                    // otherwise use error as the message
                    errorMsg = errorJson.optString("error")
                }
            }

            // An empty detail, such as {"error":{}}, counts as no message and also falls back.
            if (!errorMsg.isNullOrEmpty()) {
                return errorMsg
            }
        } catch (e: java.lang.Exception) {
            // There was no body of the message
        }

        // in any other case, used predetermined error
        val errorId = getErrorMsg(error)
        // obj is passed as the format argument of the chosen template, for example "Server" from
        // uploadImage.
        return String.format(context.getString(errorId), obj)
    }

    /**
     * Maps the Volley error type to a string resource. In Volley, NoConnectionError is a subclass
     * of NetworkError, so the first branch already catches it. A null error reaches the else
     * branch.
     */
    private fun getErrorMsg(error: VolleyError?): Int {
        return when (error) {
            is NetworkError -> R.string.request_error_network
            is NoConnectionError -> R.string.request_error_network
            is ServerError -> R.string.request_error_server
            is AuthFailureError -> R.string.request_error_auth
            is ParseError -> R.string.request_error_parse
            is TimeoutError -> R.string.request_error_timeout
            else -> R.string.request_error_unknown
        }
    }

    /**
     * Reads the token from the preferences passed in rather than the ones set by init. With no
     * saved token, the header becomes "Token null" because Kotlin interpolates null as text.
     */
    fun getHeaders(context: Context, sharedPref: SharedPreferences): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Token ${sharedPref.getString(context.getString(R.string.saved_token_key), null)}"
        headers["Content-Type"] = "application/json"
        return headers
    }

    /**
     * Used by every request method. It reads whatever token is saved at the moment Volley asks for
     * headers.
     */
    fun getHeaders(context: Context): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Token ${sharedPref.getString(context.getString(R.string.saved_token_key), null)}"
        headers["Content-Type"] = "application/json"
        return headers
    }

    /**
     * Asynchronous GET. onDone runs after whichever of onSuccess or onFailure fires, so callers
     * can put shared end-of-request work there.
     */
    fun makeApiGETRequest(context: Context, url: String, onSuccess: (JSONObject) -> Unit,
                          onFailure: (VolleyError) -> Unit, onDone: () -> Unit = {},
                          timeoutMs: Int = DEFAULT_TIMEOUT_MS) {

        val successListener = Response.Listener<JSONObject> { response ->
            onSuccess.invoke(response)
            onDone.invoke()
        }

        val errorListener = Response.ErrorListener { error ->
            onFailure.invoke(error)
            onDone.invoke()
        }

        // Volley calls getHeaders when it sends the request and again on each retry, so a token
        // saved after queuing is still used.
        val jsonRequest = object : JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }
        }
        // One retry with multiplier 1. Volley adds timeout × multiplier before retrying, so with
        // the default the first attempt waits up to 25000 ms and the retry up to 50000 ms.
        jsonRequest.retryPolicy = DefaultRetryPolicy(timeoutMs, 1, 1F)
        queue.add(jsonRequest)
    }

    /** Make it for Paginations **/
    fun makeApiGETRequest(context: Context, pagination: Pagination, onSuccess: (JSONObject) -> Unit,
                          onFailure: (VolleyError) -> Unit, onDone: () -> Unit = {},
                          timeoutMs: Int = DEFAULT_TIMEOUT_MS) {
        // The request always goes to the pagination's initialUrl.
        val url = pagination.initialUrl
        // The pagination is updated from the response before onSuccess runs, so the callback
        // already sees the new previous and next values.
        val successListener = Response.Listener<JSONObject> { response ->
            pagination.setPreviousAndNextFromJson(response)
            onSuccess.invoke(response)
            onDone.invoke()
        }

        val errorListener = Response.ErrorListener { error ->
            onFailure.invoke(error)
            onDone.invoke()
        }

        val jsonRequest = object : JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }
        }
        jsonRequest.retryPolicy = DefaultRetryPolicy(timeoutMs, 1, 1F)
        queue.add(jsonRequest)
    }

    /**
     * Blocks the calling thread until Volley delivers a result, and returns null on any failure.
     * Volley delivers on the main thread by default, so calling this from the main thread would
     * wait forever.
     */
    fun makeSyncApiGETRequest(
            context: Activity, url: String, onFailure: (VolleyError) -> Unit,
            timeoutMs: Int = DEFAULT_TIMEOUT_MS
    ): JSONObject? {
        // The future serves as the success listener of the request below.
        val future = RequestFuture.newFuture<JSONObject>()

        // Passing the error to the future makes get() throw, which gives the null return.
        // onFailure is then posted to the activity's UI thread.
        val errorListener = Response.ErrorListener { error ->
            future.onErrorResponse(error)
            context.runOnUiThread {
                onFailure.invoke(error)
            }
        }

        val jsonRequest = object : JsonObjectRequest(Request.Method.GET, url, null, future, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }
        }
        jsonRequest.retryPolicy = DefaultRetryPolicy(timeoutMs, 1, 1F)
        queue.add(jsonRequest)

        return try {
            // get() has no timeout of its own, so the retry policy alone limits how long this
            // waits.
            future.get()
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * POST has a longer default timeout than the other methods.
     */
    fun makeApiPOSTRequest(context: Context, url: String, data: JSONObject,
                           onSuccess: (JSONObject) -> Unit, onFailure: (VolleyError) -> Unit,
                           onDone: () -> Unit = {}, timeoutMs: Int = 45000) {

        val successListener = Response.Listener<JSONObject> { response ->
            onSuccess.invoke(response)
            onDone.invoke()
        }

        val errorListener = Response.ErrorListener { error ->
            onFailure.invoke(error)
            onDone.invoke()
        }

        val jsonRequest = object : JsonObjectRequest(Request.Method.POST, url, data, successListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }
        }
        // Zero retries, so a POST that times out is not sent a second time by Volley.
        jsonRequest.retryPolicy = DefaultRetryPolicy(timeoutMs, 0, 1F)
        queue.add(jsonRequest)
    }

    /**
     * No retry policy is set here, so PUT keeps Volley's default timeout and retry settings.
     */
    fun makeApiPUTRequest(context: Context, url: String, data: JSONObject,
                          onSuccess: (JSONObject) -> Unit, onFailure: (VolleyError) -> Unit,
                          onDone: () -> Unit = {}) {

        val successListener = Response.Listener<JSONObject> { response ->
            onSuccess.invoke(response)
            onDone.invoke()
        }

        val errorListener = Response.ErrorListener { error ->
            onFailure.invoke(error)
            onDone.invoke()
        }

        val jsonRequest = object : JsonObjectRequest(Request.Method.PUT, url, data, successListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }
        }
        // The same holds for PATCH below.
        queue.add(jsonRequest)
    }

    fun makeApiPATCHRequest(context: Context, url: String, data: JSONObject,
                            onSuccess: (JSONObject) -> Unit, onFailure: (VolleyError) -> Unit,
                            onDone: () -> Unit = {}) {

        val successListener = Response.Listener<JSONObject> { response ->
            onSuccess.invoke(response)
            onDone.invoke()
        }

        val errorListener = Response.ErrorListener { error ->
            onFailure.invoke(error)
            onDone.invoke()
        }

        val jsonRequest = object : JsonObjectRequest(Request.Method.PATCH, url, data, successListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }
        }
        queue.add(jsonRequest)
    }

    fun makeApiDELETERequest(context: Context, url: String, onSuccess: (JSONObject) -> Unit,
                             onFailure: (VolleyError) -> Unit, onDone: () -> Unit = {},
                             timeoutMs: Int = DEFAULT_TIMEOUT_MS) {

        val successListener = Response.Listener<JSONObject> { response ->
            onSuccess.invoke(response)
            onDone.invoke()
        }

        val errorListener = Response.ErrorListener { error ->
            onFailure.invoke(error)
            onDone.invoke()
        }

        // Besides adding headers, this request overrides response parsing.
        val jsonRequest = object : JsonObjectRequest(Request.Method.DELETE, url, null, successListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return Http.getHeaders(context)
            }

            // an empty body is treated as an empty JSON object
            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
                return try {
                    // A response with no body, such as 204 No Content, becomes an empty JSONObject
                    // instead of a parse failure, so onSuccess still runs.
                    if (response.data == null || response.data.isEmpty()) {
                        Response.success(
                                JSONObject(), HttpHeaderParser.parseCacheHeaders(response)
                        )
                    } else {
                        super.parseNetworkResponse(response)
                    }
                } catch (e: Exception) {
                    // Any parsing exception is reported as a ParseError, which reaches onFailure
                    // through the error listener.
                    Response.error(ParseError(e))
                }
            }
        }
        jsonRequest.retryPolicy = DefaultRetryPolicy(timeoutMs, 1, 1F)
        queue.add(jsonRequest)
    }

    fun uploadImage(context: Context, base64Image: String, url: String, type: String,
                    onSuccess: ((JSONObject) -> Unit)? = null, description: String? = null) {
        // Only the body is built on the IO dispatcher. The request still goes through the queue,
        // so the toasts run on Volley's delivery thread. The coroutine is not tied to any
        // lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            // A bare payload "abc" becomes "data:image/png;base64,abc". A string that already
            // starts with "data:" is sent unchanged.
            val encodedImage = if (!base64Image.startsWith("data:")) "data:image/png;base64,$base64Image" else base64Image
            val jsonData = JSONObject()
            jsonData.put("file", encodedImage)
            jsonData.put("type", type)
            if (description != null) {
                jsonData.put("description", description)
            }
            Http.makeApiPOSTRequest(
                    context, url, jsonData,
                    onSuccess = fun(result) {
                        // A successful response can still carry an "error" field. If it is
                        // non-empty, it is shown as a toast and the caller's onSuccess is skipped.
                        val error = result.optString("error")
                        if (error.isNotEmpty()) {
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        } else {
                            // The caller's onSuccess, if given, runs only after the success toast.
                            Toast.makeText(context, context.getString(R.string.successful_image_upload), Toast.LENGTH_SHORT).show()
                            if (onSuccess != null) {
                                onSuccess.invoke(result)
                            }
                        }
                    }, onFailure = {
                Toast.makeText(context, getErrorMsg(context, it, "Server"), Toast.LENGTH_SHORT).show()
            }
            )
        }
    }

}
