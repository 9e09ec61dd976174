/*
 * Runs a dock survey screen. onCreate reads the saved root URL from private shared preferences,
 * initialises Http, builds the views, loads status codes, then attaches a hardware scanner or a
 * dummy one if that throws. The scanner is unregistered on pause and destroy and registered again
 * on resume. A SoundPool loads a success clip and a failure clip for playAudio to play. Images
 * captured through the camera base class are uploaded against pendingPhotoOrder.
 */
package com.belratro.dockinventory

import android.content.Context
import android.content.SharedPreferences
import android.media.SoundPool
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.belratro.core.CameraAppCompatActivity
import com.belratro.core.Dialogs.PictureDetailsDialog
import com.belratro.core.DummyScanner
import com.belratro.core.FullPageLoader
import com.belratro.core.Http
import com.belratro.core.Scanner
import com.belratro.core.ScannerInterface
import com.belratro.dockinventory.dialogs.OrderDialog
import com.belratro.dockinventory.models.Order
import com.belratro.dockinventory.models.StatusCode
import com.belratro.dockinventory.surveyActivity.loadStatusCodes
import com.belratro.dockinventory.surveyActivity.registerScanner
import com.belratro.dockinventory.surveyActivity.setupViews
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import java.util.UUID

class SurveyActivity : CameraAppCompatActivity("com.belratro.dockinventory") {
    var rootUrl: String? = null
    lateinit var sharedPref: SharedPreferences
    var currentDialog: OrderDialog? = null
    lateinit var scanner: ScannerInterface
    lateinit var loader: FullPageLoader
    lateinit var cardList: LinearLayout
    lateinit var statusInput: MaterialAutoCompleteTextView
    lateinit var statusDropdown: TextInputLayout
    lateinit var statusHeaderTxt: TextView
    lateinit var finishBtn: Button
    lateinit var objectTypeInput: MaterialAutoCompleteTextView
    lateinit var objectTypeDropdown: TextInputLayout
    var statusCodes: List<StatusCode> = emptyList()
    var selectedStatusCode: StatusCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)

        sharedPref = getSharedPreferences(
            getString(com.belratro.core.R.string.preference_file_key), Context.MODE_PRIVATE
        )
        // Stays null when no root URL has been saved under the key.
        rootUrl = sharedPref.getString(getString(com.belratro.core.R.string.saved_root_url_key), null)
        Http.init(this)
        setupViews()
        loadStatusCodes()
        // Fall back to a dummy scanner when no hardware scanner is available
        try {
            // If either the Scanner constructor or registerScanner throws, the dummy scanner is
            // used instead and registerScanner is not called in this method.
            scanner = Scanner(this)
            registerScanner()
        } catch (e: Exception) {
            scanner = DummyScanner()
        }
        initAudioPool()
    }

    /**
     * Incremented once per load-complete callback, so it reaches 2 after both clips load.
     */
    private var soundsLoaded = 0
    private lateinit var soundPool: SoundPool
    private var soundIdCorrect = 0
    private var soundIdError = 0
    private fun initAudioPool () {
        soundPool = SoundPool.Builder().setMaxStreams(10).build()
        soundPool.setOnLoadCompleteListener { _, _, _ -> soundsLoaded++ }
        // getIdentifier resolves the raw resource by name at runtime, and load returns the sound
        // id that play needs later.
        soundIdCorrect = soundPool.load(applicationContext, resources.getIdentifier("succes", "raw", applicationContext.packageName), 1)
        soundIdError = soundPool.load(applicationContext, resources.getIdentifier("fail", "raw", applicationContext.packageName), 1)
    }
    private fun releaseAudioPool () {
        soundPool.release()
    }
    fun playAudio (correct: Boolean) {
        // Only play once both sounds have finished loading
        if (soundsLoaded >= 2) {
            // Plays at full left and right volume, priority 0, no looping and normal rate.
            soundPool.play(
                if (correct) soundIdCorrect else soundIdError,
                1f, 1f, 0, 0, 1f
            )
        }
    }

    /**
     * Holds one card's title, its order, the unit ids to highlight and the status text shown.
     * externalCode and statusColor default to empty strings.
     */
    data class SurveyCard(
        val title: String,
        val order: Order,
        val highlightUnitIds: Set<UUID>,
        val statusCodeShown: String,
        val externalCode: String = "",
        val statusColor: String = "",
    )

    val surveyCards: MutableList<SurveyCard> = mutableListOf()

    /**
     * Must be set before a capture finishes, because the captured image is dropped while this is
     * null.
     */
    var pendingPhotoOrder: Order? = null

    override fun onSuccessfulImageCapture(encoded: String) {
        val order = pendingPhotoOrder ?: return
        // The upload goes to the order URL with "add_file/" appended, so ".../orders/5/" becomes
        // ".../orders/5/add_file/". The toast appears only in the success callback.
        PictureDetailsDialog(this, encoded, "transportorder") { type, desc ->
            Http.uploadImage(
                this, encoded, order.url + "add_file/", type,
                { Toast.makeText(this, getString(R.string.picture_uploaded), Toast.LENGTH_SHORT).show() },
                desc
            )
        }.show()
    }

    override fun onResume() {
        super.onResume()
        // Checked because a scanner that is not yet assigned would throw on access.
        if (::scanner.isInitialized) registerScanner()
    }

    override fun onPause() {
        // Unregistered before super.onPause so the scanner stops delivering while the activity is
        // in the background.
        if (::scanner.isInitialized) scanner.unregister()
        super.onPause()
    }

    override fun onDestroy() {
        if (::scanner.isInitialized) scanner.unregister()
        // After release the pool can no longer be used, so playAudio must not run once the
        // activity is destroyed.
        releaseAudioPool()
        super.onDestroy()
    }
}
