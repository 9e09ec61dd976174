/*
 * Runs the app's Http helper and DeviceIdentification against a local test backend under
 * Robolectric. start gets a backend from AppTestSupport and commits the session token and root URL
 * to shared preferences before Http.init; stop releases the backend. await turns Volley's success
 * or error callback into a return value by waiting until the callback replaces a sentinel.
 * Callbacks that deliver nothing to capture are waited on with idle and a condition. JdkHttpStack
 * lets one test point Http.queue at the JDK HTTP client so a PATCH can be sent from the JVM.
 */
package com.belratro.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.provider.Settings
import backend.Backend
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.Volley
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import com.belratro.core.models.Pagination
import com.belratro.dockinventory.AppTestSupport
import com.belratro.dockinventory.AppTestSupport.idle
import com.belratro.dockinventory.AppTestSupport.key
import com.belratro.dockinventory.AppTestSupport.prefs
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    /**
     * Assigned in start before anything reads it, because list and the saved root URL both come
     * from its rootUrl.
     */
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Collection URL of the warehouse endpoint; item URLs are this string followed by an id and a
     * slash.
     */
    private val list get() = "${backend.rootUrl}/api/v1/warehouse/warehouse/"

    /**
     * Prefs are written with commit, which is synchronous, so the token and root URL are stored
     * before Http.init and before the test's first request.
     */
    @Before
    fun start() {
        backend = AppTestSupport.backend()
        prefs().edit().putString(key(R.string.saved_token_key), AppTestSupport.TOKEN)
            .putString(key(R.string.saved_root_url_key), backend.rootUrl).commit()
        Http.init(context)
    }

    @After
    fun stop() = backend.stop()

    /**
     * The caller's lambda receives a setter, idle keeps going until that setter has run, and the
     * stored value is cast to T. The NONE sentinel, not null, marks "not yet called", so a
     * callback that delivers null still ends the wait. The cast is unchecked, so a wrong T only
     * fails where the value is used.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: Any? = NONE
        call { result = it }
        idle({ result !== NONE })
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Takes one warehouse through GET, POST, PUT, PATCH and DELETE, with every error callback
     * rethrowing. After the saved token is overwritten with "wrong", the same GET fails with 401,
     * so the token is read from prefs on each request.
     */
    @Test
    fun eachVerbReachesTheBackendWithTheSavedToken() {
        val page = await<JSONObject> { done -> Http.makeApiGETRequest(context, list, done, { throw it }) }
        assertEquals(2, page.getJSONArray("results").length())

        val created = await<JSONObject> { done -> Http.makeApiPOSTRequest(context, list, JSONObject().put("code", "WH-NEW"), done, { throw it }) }
        // The item URL uses the id that the backend assigned in the POST response.
        val item = "$list${created.getString("id")}/"
        assertEquals("WH-PUT", await<JSONObject> { done -> Http.makeApiPUTRequest(context, item, JSONObject().put("code", "WH-PUT"), done, { throw it }) }.getString("code"))
        // The JVM's HttpURLConnection refuses PATCH, which Android's accepts: the host's network layer
        // for this call is the JDK's HttpClient.
        Http.queue = Volley.newRequestQueue(context, JdkHttpStack())
        // Http.queue is not restored within this test, so the swapped queue also carries the
        // DELETE and the refused GET below.
        assertEquals("WH-PATCH", await<JSONObject> { done -> Http.makeApiPATCHRequest(context, item, JSONObject().put("code", "WH-PATCH"), done, { throw it }) }.getString("code"))
        assertEquals("{}", await<JSONObject> { done -> Http.makeApiDELETERequest(context, item, done, { throw it }) }.toString())

        prefs().edit().putString(key(R.string.saved_token_key), "wrong").commit()
        // The roles are swapped here: success is ignored and await waits on the error callback, so
        // the VolleyError itself becomes the result.
        val refused = await<VolleyError> { done -> Http.makeApiGETRequest(context, list, { }, done) }
        assertEquals(401, refused.networkResponse.statusCode)
        // For this 401, getErrorMsg returns the server's own message rather than a generic text
        // prefixed with the label.
        assertEquals("Invalid token.", Http.getErrorMsg(context, refused, "Warehouses"))
    }

    @Test
    fun aPaginatedGetMovesThePaginationLinks() {
        // Counts change callbacks. Two GETs and one next() leave it at 1, so the callback fires
        // when the page moves, not when a response refreshes the links.
        var pages = 0
        val pagination = Pagination(list, null, null, 1) { pages++ }
        await<JSONObject> { done -> Http.makeApiGETRequest(context, pagination, done, { throw it }) }
        assertTrue(pagination.next!!.endsWith("page=2"))
        assertNull(pagination.previous)

        // Moves to the link that the first response supplied, so the next GET fetches page 2,
        // whose first warehouse is WH-EAST and which has no further page.
        pagination.next()
        val second = await<JSONObject> { done -> Http.makeApiGETRequest(context, pagination, done, { throw it }) }
        assertEquals("WH-EAST", second.getJSONArray("results").getJSONObject(0).getString("code"))
        assertNull(pagination.next)
        assertEquals(1, pages)
    }

    /**
     * The blocking GET runs on a worker thread while the test thread idles until the worker ends.
     * A good path returns the parsed body, and a path the backend does not serve returns null.
     */
    @Test
    fun theSyncGetAnswersOffTheMainThreadAndNullOnFailure() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var answer: JSONObject? = null
        // Starts non-null, so the final assertNull shows the failing call really returned null and
        // the variable was not just left unwritten.
        var failed: JSONObject? = JSONObject()
        val worker = Thread {
            answer = Http.makeSyncApiGETRequest(activity, list, { })
            failed = Http.makeSyncApiGETRequest(activity, "${backend.rootUrl}/nothing/", { })
        }
        worker.start()
        idle({ !worker.isAlive })
        assertEquals(2, answer!!.getJSONArray("results").length())
        assertNull(failed)
    }

    /**
     * A bare Base64 payload is stored as a PNG data URI with its description, and a success toast
     * appears. A payload the backend rejects shows the server's message as a toast and never calls
     * the success callback.
     */
    @Test
    fun uploadImageSendsADataUriAndCallsBackOnlyOnSuccess() {
        val order = "${backend.rootUrl}/api/v1/orders/order/7/add_file/"
        var uploaded: JSONObject? = null
        Http.uploadImage(context, "AAAA", order, "f1000000-0000-4000-8000-000000000002", { uploaded = it }, "CMR scan")
        idle({ uploaded != null })
        val file = backend.table("orders").getJSONObject(0).getJSONArray("files").getJSONObject(0)
        assertEquals("data:image/png;base64,AAAA", file.getString("file"))
        assertEquals("CMR scan", file.getString("description"))
        assertEquals(context.getString(R.string.successful_image_upload), ShadowToast.getTextOfLatestToast())

        var called = false
        Http.uploadImage(context, "data:image/jpeg;base64,BBBB", order, "f1000000-0000-4000-8000-000000000003", { called = true })
        // No callback fires on failure, so the wait is for the toast text to change away from the
        // first upload's success message.
        idle({ ShadowToast.getTextOfLatestToast() != context.getString(R.string.successful_image_upload) })
        assertEquals("Unknown file type for transportorder.", ShadowToast.getTextOfLatestToast())
        assertTrue(!called)
    }

    /**
     * The order pinned here is a detail inside an error object, then an error string, then "label:
     * unknown error"; a top-level detail alone is not used. Volley error types without a body map
     * to fixed phrases after the label, and a null error gives the unknown text.
     */
    @Test
    fun errorMessagesPreferTheServersDetailThenItsErrorThenTheKind() {
        // Builds a 500 error carrying the given body, so only the body's shape differs among the
        // first three cases.
        fun response(body: String) = VolleyError(NetworkResponse(500, body.toByteArray(), false, 0, emptyList()))
        assertEquals("Bad thing", Http.getErrorMsg(context, response("""{"error": {"detail": "Bad thing"}}"""), "X"))
        assertEquals("Plain error", Http.getErrorMsg(context, response("""{"error": "Plain error"}"""), "X"))
        assertEquals("X: unknown error", Http.getErrorMsg(context, response("""{"detail": "Not found."}"""), "X"))
        assertEquals("Orders: server error", Http.getErrorMsg(context, ServerError(), "Orders"))
        assertEquals("Orders: network error", Http.getErrorMsg(context, NoConnectionError(), "Orders"))
        assertEquals("Orders: the server did not answer in time", Http.getErrorMsg(context, TimeoutError(), "Orders"))
        assertEquals("Orders: unknown error", Http.getErrorMsg(context, null, "Orders"))
    }

    @Test
    fun theDeviceIdIsStoredOnlyBySplashAndScannerUsageIsReportedWithIt() {
        // Called with the plain application context, this stores no id, and the later report sends
        // nothing.
        DeviceIdentification.obtainDeviceId(context)
        assertNull(prefs().getString(key(R.string.saved_device_id), null))
        DeviceIdentification.reportScannerUsage(context)
        // No request is expected, so there is no condition to wait on; a fixed 300 ms window gives
        // any stray request time to be recorded.
        idle(timeoutMs = 300)
        assertTrue(backend.recorded.isEmpty())

        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-42")
        // Only getPackageName is overridden, so prefs and the content resolver still come from the
        // application context. With this package name, obtainDeviceId stores ANDROID_ID.
        DeviceIdentification.obtainDeviceId(object : ContextWrapper(context) {
            override fun getPackageName() = "com.belratro.splash2"
        })
        assertEquals("android-42", prefs().getString(key(R.string.saved_device_id), null))
        DeviceIdentification.reportScannerUsage(context)
        idle({ backend.recorded.isNotEmpty() })
        val body = backend.recorded[0].getJSONObject("body")
        assertEquals("/api/v1/users/user/report_scanner_usage/", backend.recorded[0].getString("path"))
        assertEquals("android-42", body.getString("device_id"))
        // The reported package name is the application's own, not the one the wrapper returned.
        assertEquals(context.packageName, body.getString("package_name"))
    }

    /**
     * A Volley stack that sends each request through the JDK HttpClient, which accepts PATCH.
     * executeRequest blocks until the whole response body has been read.
     */
    private class JdkHttpStack : BaseHttpStack() {
        override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
            val builder = java.net.http.HttpRequest.newBuilder(URI(request.url))
            (request.headers + additionalHeaders).forEach { (name, value) -> builder.setHeader(name, value) }
            // Set on every request, with or without a body, from Volley's bodyContentType.
            builder.setHeader("Content-Type", request.bodyContentType)
            // Only these five methods are mapped; getValue throws NoSuchElementException for any
            // other Volley method code.
            val methods = mapOf(Request.Method.GET to "GET", Request.Method.POST to "POST", Request.Method.PUT to "PUT",
                Request.Method.PATCH to "PATCH", Request.Method.DELETE to "DELETE")
            // A null body becomes an explicit empty publisher.
            builder.method(methods.getValue(request.method), request.body?.let { BodyPublishers.ofByteArray(it) } ?: BodyPublishers.noBody())
            // A new client is built for each request.
            val response = HttpClient.newHttpClient().send(builder.build(), BodyHandlers.ofByteArray())
            // Multi-valued headers are flattened into one Volley Header per value, so two
            // Set-Cookie values become two entries with the same name.
            val headers = response.headers().map().flatMap { (name, values) -> values.map { Header(name, it) } }
            return HttpResponse(response.statusCode(), headers, response.body())
        }
    }

    private companion object {
        /**
         * Identity sentinel for await, compared with !== so that no real result can be mistaken
         * for it.
         */
        val NONE = Any()
    }
}
