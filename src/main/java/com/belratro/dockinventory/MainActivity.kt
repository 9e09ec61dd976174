/*
 * Stores the login details that arrive in the launching intent's extras, then shows a start screen
 * with the app name and version. Without a saved token it opens a login deep link and closes. With
 * a token it sets up the Http helper and wires the start button. Pressing start sends a status
 * request to the saved root URL, and only a successful reply opens SurveyActivity. The whole flow
 * reads from one private preferences file.
 */
package com.belratro.dockinventory

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.belratro.core.BaseActivity
import com.belratro.core.Http
import com.belratro.core.R as CoreR

/**
 * The request code sent with the camera permission request in onCreate.
 */
const val MY_CAMERA_REQUEST_CODE = 1

class MainActivity : BaseActivity() {
    private lateinit var sharedPref: SharedPreferences

    override val enforcesSessionTimeout = true

    override fun onCreate(savedInstanceState: Bundle?) {
        sharedPref = getSharedPreferences(getString(CoreR.string.preference_file_key), Context.MODE_PRIVATE)

        // set saved values from intent
        when {
            // With any extras at all, each of the nine keys is rewritten. An extra that is absent
            // stores null, which removes that key, so an intent carrying only a token clears the
            // saved account, email and the rest. The keyboard flag falls back to false.
            intent.extras != null -> {
                with (sharedPref.edit()) {
                    putString(getString(CoreR.string.saved_account_key),
                        intent.getStringExtra(getString(CoreR.string.saved_account_key)))
                    putString(getString(CoreR.string.saved_email_key),
                        intent.getStringExtra(getString(CoreR.string.saved_email_key)))
                    putString(getString(CoreR.string.saved_token_key),
                        intent.getStringExtra(getString(CoreR.string.saved_token_key)))
                    putString(getString(CoreR.string.saved_root_url_key),
                        intent.getStringExtra(getString(CoreR.string.saved_root_url_key)))
                    putString(getString(CoreR.string.saved_session_expiry_key),
                        intent.getStringExtra(getString(CoreR.string.saved_session_expiry_key)))
                    putString(getString(CoreR.string.default_printer_key),
                        intent.getStringExtra(getString(CoreR.string.default_printer_key)))
                    putString(getString(CoreR.string.saved_device_id),
                        intent.getStringExtra(getString(CoreR.string.saved_device_id)))
                    putString(getString(CoreR.string.saved_interface_language_key),
                        intent.getStringExtra(getString(CoreR.string.saved_interface_language_key)))
                    putBoolean(getString(CoreR.string.hide_onscreen_keyboard_key),
                        intent.getBooleanExtra(getString(CoreR.string.hide_onscreen_keyboard_key), false))
                    // apply() commits asynchronously, but the in-memory values update at once, so
                    // the token read further down already sees the new token.
                    apply()
                }
            }
        }

        // The preferences are written before super.onCreate, so the stored values are already in
        // place when BaseActivity's onCreate runs.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // change status bar background color to white and text color to dark-mode
        window.statusBarColor = resources.getColor(CoreR.color.white)
        // Dark status-bar icons keep them readable on the white background. Assigning with =
        // replaces any other systemUiVisibility flags instead of adding to them.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        findViewById<TextView>(R.id.sub_info_txt).text = String.format(
            "%s v%s", getString(R.string.app_name), BuildConfig.VERSION_NAME)
        findViewById<Button>(R.id.back_btn).setOnClickListener {
            finish()
        }

        if (checkSelfPermission(Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous and the code does not wait for an answer. Setup goes on
            // whether or not the camera is granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
        }

        val savedToken = sharedPref.getString(getString(CoreR.string.saved_token_key), null)
        // A null token and an empty string both count as no session.
        if (savedToken.isNullOrEmpty()) {
            // no saved session: open the login deep link
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("belratro://login")))
            finish()
        } else {
            // Init Volley
            Http.init(this)

            // The start button gets a listener only on this branch. The other branch has already
            // called finish().
            val startBtn = findViewById<Button>(R.id.start_survey_btn)
            startBtn.setOnClickListener {
                checkConnectionAndStart(startBtn)
            }
        }
    }

    private fun checkConnectionAndStart(startBtn: Button) {
        // Disabling the button while the request is in flight stops repeated taps from sending
        // duplicate requests. Both callbacks enable it again.
        startBtn.isEnabled = false
        val url = Uri.parse(
            "${sharedPref.getString(getString(CoreR.string.saved_root_url_key), null)}/api/v1/generic/status/?resources__resource=SHIPPINGUNIT")
            .toString()

        Http.makeApiGETRequest(
            this,
            url,
            { _ ->
                startBtn.isEnabled = true
                // The response body is not used. Reaching the endpoint at all is enough to start
                // the survey.
                startActivity(Intent(this, SurveyActivity::class.java))
            },
            { _ ->
                startBtn.isEnabled = true
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show()
            })
    }
}
