package com.belratro.core

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import org.json.JSONObject

/**
 * Object used to identify a device.
 */
object DeviceIdentification {

    /**
     * Obtain the device id.
     */
    fun obtainDeviceId(context: Context) {

        // Safety check that this function is only ever called from the splash2 app.
        if (context.packageName != "com.belratro.splash2") {
            // Other packages only log here and never write the id.
            Log.e("Belratro", "Device id can only be set from the splash app.")
            return
        }

        // Set the device id.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val sharedPreferences =  context.getSharedPreferences(
            context.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE)

        // Store in shared settings.
        with(sharedPreferences.edit()) {
            putString(context.getString(R.string.saved_device_id), deviceId)
            // apply writes to disk asynchronously, but the value is readable in memory at once.
            apply()
        }
    }

    /**
     * Report the scanner usage to the backend.
     */
    fun reportScannerUsage(context: Context) {
        val sharedPreferences =  context.getSharedPreferences(
            context.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE
        )
        val deviceId = sharedPreferences.getString(context.getString(R.string.saved_device_id), null)

        // Nothing is sent until a device id has been stored.
        if (deviceId == null) {
            Log.e("Belratro", "No device id found. Cannot report back to backend.")
            return
        }

        // Create the JSON with the scanner info.
        val scannerInfo = JSONObject()
        scannerInfo.put("device_id", deviceId)
        scannerInfo.put("package_name", context.packageName)
        scannerInfo.put("manufacturer", Build.MANUFACTURER)
        scannerInfo.put("model", Build.MODEL)
        scannerInfo.put("brand", Build.BRAND)
        scannerInfo.put("device", Build.DEVICE)
        scannerInfo.put("android_version", Build.VERSION.RELEASE)

        // Send API POST.
        Http.init(context)
        // The root URL comes from the same preference file as the device id.
        val rootUrl = sharedPreferences.getString(context.getString(R.string.saved_root_url_key), null)
        val url = "$rootUrl/api/v1/users/user/report_scanner_usage/"
        // The request is fire-and-forget. The response is ignored and failures are only printed.
        Http.makeApiPOSTRequest(context, url, scannerInfo, onSuccess = {}, onFailure = {
                error -> error.printStackTrace()
        })
    }
}
