/*
 * Picks one barcode scanner backend for the device when constructed and hands each decoded barcode
 * to a single callback as a String or null. The init block walks a fixed list of inner
 * ScanHardware variants. It keeps the first whose matches() accepts Build.MANUFACTURER (for one
 * variant, also Build.MODEL), calls its init(), and throws if none matches. Several variants share
 * the base broadcast path: init() copies an intent action and extra key into the outer fields and
 * builds the shared filter, and register() attaches a runtime broadcast receiver. Others override
 * init, register and unregister to drive a vendor SDK listener instead. Callers set the callback
 * through register() before scans can be delivered, and detach with unregister().
 */
package com.belratro.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.ScannerUnavailableException
import com.fendelin.autoid.sdk.scan.ScanManager
import com.m3.sdk.scannerlib.BarcodeListener
import com.m3.sdk.scannerlib.BarcodeManager
import java.nio.charset.Charset

/**
 * Implements ScannerInterface by forwarding register and unregister to whichever ScanHardware
 * variant the init block chose, and holds the callback, filter and action fields the variants
 * share.
 */
class Scanner(val context: Context) : ScannerInterface {

    /**
     * The callback is stored before the hardware is registered, so a scan delivered right after
     * registration already finds it; any exception from the variant's register is swallowed and
     * the callback stays set.
     */
    override fun register(callback: (data: String?) -> Unit) {
        try {
            this.callback = callback
            scanHardware?.register()
        } catch (e: Exception) {
        }
    }

    /**
     * Only IllegalArgumentException is absorbed, which unregisterReceiver raises for a receiver
     * that is not registered, so receiver-based variants tolerate unregister twice or before
     * register.
     */
    override fun unregister() {
        try {
            scanHardware?.unregister()
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Name of the extra the receivers read the barcode from (a string for most variants, bytes for
     * POINT_MOBILE); copied in by ScanHardware.init from dataIntentAction.
     */
    var intentActionData: String? = null
    /**
     * Broadcast action the shared filter listens for, also copied in by ScanHardware.init.
     */
    private var intentActionRead: String? = null

    /**
     * Assigned by register; a variant that delivers a scan before then reads an uninitialized
     * lateinit and throws UninitializedPropertyAccessException.
     */
    lateinit var callback: (data: String?) -> Unit

    /**
     * Built by initIntentFilter or directly by UNITECH.init; variants whose init never builds it
     * must not fall back to the base register.
     */
    private lateinit var filter: IntentFilter

    /**
     * Must run after intentActionRead is set, because the action is added when the filter is
     * created; ScanHardware.init keeps that order.
     */
    private fun initIntentFilter() {
        filter = IntentFilter()
        filter.addAction(intentActionRead)
    }

    /**
     * Default receiver for broadcast variants: passes the extra named by intentActionData to the
     * callback unchanged, so a broadcast without that extra yields null.
     */
    private val intentScanReceiver: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                        context: Context,
                        intent: Intent
                ) {
                    val scannedData: String? = intent.getStringExtra(intentActionData)
                    callback(scannedData)
                }
            }

    /**
     * Assigned once in the init block; construction throws rather than leaving it null.
     */
    private var scanHardware: ScanHardware? = null
    /**
     * Order matters because find takes the first match. HONEYWELL_CW45 must come before HONEYWELL,
     * which would also accept a CW45. UNITECH_ELECTRONIC must come before UNITECH, since a
     * manufacturer string of "unitech_electronic" also contains "unitech". Each entry goes through
     * a throwaway ScanHardware() because the variants are inner classes of ScanHardware.
     */
    private val scanHardwares = arrayOf(
        ScanHardware().M3(),
        ScanHardware().NEWLAND(),
        ScanHardware().UNITECH_ELECTRONIC(),
        ScanHardware().UNITECH(),
        ScanHardware().CIPHERLAB(),
        ScanHardware().HONEYWELL_CW45(),
        ScanHardware().HONEYWELL(),
        ScanHardware().ZEBRA(),
        ScanHardware().FENDELIN(),
        ScanHardware().POINT_MOBILE()
    )

    init {
        // Runs during construction, so the chosen variant's setup (profile broadcasts, SDK
        // connections, sound loading) happens before register is called; a device matching no
        // entry makes the constructor throw a bare Exception.
        scanHardware = scanHardwares.find { it.matches() }?.also { it.init() } ?: throw Exception()
    }

    /**
     * Base variant driven purely by broadcasts: the manufacturer substring selects it,
     * readIntentAction becomes the filter's action and dataIntentAction the extra key. Being
     * inner, it reads and writes the outer Scanner's context, callback, filter and action fields.
     */
    inner open class ScanHardware
    constructor(
        val manufacturerScannerStringContains: String = "",
        private val readIntentAction: String? = null,
        private val dataIntentAction: String? = null,
    ) {
        // Case-insensitive substring test: the device value is lowercased before the check, so a
        // manufacturer reported as "CIPHERLAB" still matches the needle "cipherlab".
        open fun matches(): Boolean = Build.MANUFACTURER.lowercase().contains(manufacturerScannerStringContains)
        // Copies the constructor values into the outer fields before initIntentFilter, which reads
        // intentActionRead.
        open fun init() {
            intentActionRead = readIntentAction
            intentActionData = dataIntentAction
            initIntentFilter()
        }
        // From TIRAMISU on, the receiver is registered with RECEIVER_EXPORTED because newer
        // platform releases expect an explicit export flag for runtime-registered receivers, and
        // the scan broadcasts come from another app; older releases use the two-argument overload.
        open fun register() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(intentScanReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(intentScanReceiver, filter)
            }
        }
        // Throws IllegalArgumentException if the receiver is not registered; Scanner.unregister
        // absorbs it.
        open fun unregister() { context.unregisterReceiver(intentScanReceiver) }

        // Uses the vendor BarcodeManager listener instead of broadcasts, so it skips super.init
        // and leaves the shared filter unbuilt.
        inner class M3() : ScanHardware("m3") {

            private lateinit var mManager: BarcodeManager
            override fun init() {
                mManager = BarcodeManager(context)
            }

            override fun register() {
                mManager.addListener(mScanListener)
            }

            override fun unregister() {
                mManager.removeListener(mScanListener)
                // Dismisses after detaching the listener; a later register adds the listener back
                // to the same mManager created once in init.
                mManager.dismiss()
            }

            /**
             * Only the single-argument onBarcode forwards data; the overloads carrying a code type
             * or symbology values do nothing.
             */
            private val mScanListener: BarcodeListener = object : BarcodeListener {
                /**
                 * when scanning is successful, will call back this function.
                 * @param barcode is decode data
                 */
                override fun onBarcode(barcode: String) {
                    callback(barcode)
                }

                override fun onBarcode(barcode: String?, codeType: String?) {

                }

                override fun onGetSymbology(symbol: Int, value: Int) {

                }
            }
        }

        // Configures a device-side profile by broadcast so that scans arrive as intents with
        // action com.belratro.SCAN, which is also this variant's readIntentAction, carrying the
        // barcode in the com.symbol.datawedge.data_string extra.
        inner class ZEBRA() : ScanHardware(
            "zebra",
            "com.belratro.SCAN",
            "com.symbol.datawedge.data_string"
        ) {
            override fun init() {
                // This first broadcast only creates the "belratro" profile when it is missing; the
                // second broadcast, sent below, fills it in with UPDATE so an existing profile
                // receives these settings too.
                val dwIntent = Intent()
                dwIntent.action = "com.symbol.datawedge.api.ACTION"
                dwIntent.putExtra("com.symbol.datawedge.api.CREATE_PROFILE", "belratro")
                dwIntent.putExtra("CONFIG_MODE", "CREATE_IF_NOT_EXIST")
                context.sendBroadcast(dwIntent)

                val profileConfig = Bundle()
                profileConfig.putString("PROFILE_NAME", "belratro")
                profileConfig.putString("PROFILE_ENABLED", "true")
                profileConfig.putString("CONFIG_MODE", "UPDATE")  // Always specifying "UPDATE"

                // Create bundles for additional profile configurations
                val intentDeliveryBundle = Bundle()
                intentDeliveryBundle.putString("PLUGIN_NAME", "INTENT")
                // RESET_CONFIG on each plugin bundle resets that plugin's settings before the
                // PARAM_LIST below is applied.
                intentDeliveryBundle.putString("RESET_CONFIG", "true")

                val keystrokeBundle = Bundle()
                keystrokeBundle.putString("PLUGIN_NAME", "KEYSTROKE")
                keystrokeBundle.putString("RESET_CONFIG", "true")

                val barcodeConfigBundle = Bundle()
                barcodeConfigBundle.putString("PLUGIN_NAME", "BARCODE")
                barcodeConfigBundle.putString("RESET_CONFIG", "true")

                // Add the associated apps for this profile using a Parcelable ArrayList
                val appList = ArrayList<Bundle>()

                val packageNames = arrayListOf(
                    "com.belratro.splash",
                    "com.belratro.delivery",
                    "com.belratro.inbound",
                    "com.belratro.info",
                    "com.belratro.load",
                    "com.belratro.outbound",
                    "com.belratro.translocation"
                )

                // Each package is listed twice, as itself and with the Int 2 appended by string
                // concatenation, e.g. "com.belratro.load" and "com.belratro.load2"; the "*"
                // activity list binds the profile to all their activities, giving fourteen
                // entries.
                for (packageName in packageNames) {
                    val app = Bundle()
                    app.putString("PACKAGE_NAME", packageName)
                    app.putStringArray("ACTIVITY_LIST", arrayOf("*"))

                    val app2 = Bundle()
                    app2.putString("PACKAGE_NAME", packageName + 2)
                    app2.putStringArray("ACTIVITY_LIST", arrayOf("*"))

                    appList.add(app)
                    appList.add(app2)
                }

                // Configure the created bundles to add values for the respective plugin settings
                // Set the intent plugin to enabled and use intent action
                val intentBasicProps = Bundle()
                intentBasicProps.putString("intent_output_enabled", "true")
                // Must equal the readIntentAction given to this class, or the shared filter built
                // by super.init would not catch the output.
                intentBasicProps.putString("intent_action", "com.belratro.SCAN")
                intentBasicProps.putString("intent_delivery", "2")
                intentDeliveryBundle.putBundle("PARAM_LIST", intentBasicProps)

                // Disable the keystroke plugin
                val keystrokeBasicData = Bundle()
                // Turned off so barcodes are delivered only as intents and are not also typed as
                // keystrokes.
                keystrokeBasicData.putString("keystroke_output_enabled", "false")
                keystrokeBundle.putBundle("PARAM_LIST", keystrokeBasicData)

                // Set the barcode plugin
                val barcodeProps = Bundle()
                barcodeProps.putString("scanner_selection", "auto")
                barcodeProps.putString("decoder_i2of5", "true")
                barcodeConfigBundle.putBundle("PARAM_LIST", barcodeProps)

                // Add the new plugin configurations to the profile
                val pluginConfigList = ArrayList<Bundle>()
                pluginConfigList.add(intentDeliveryBundle)
                pluginConfigList.add(keystrokeBundle)
                pluginConfigList.add(barcodeConfigBundle)
                profileConfig.putParcelableArrayList("PLUGIN_CONFIG", pluginConfigList)

                // Add the app list to the profile
                profileConfig.putParcelableArray("APP_LIST", appList.toTypedArray())

                // Broadcast the Intent to Zebra Datawedge
                val dwIntentRegister = Intent()
                dwIntentRegister.action = "com.symbol.datawedge.api.ACTION"
                dwIntentRegister.putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig)

                context.sendBroadcast(dwIntentRegister)

                // Runs last: it sets the filter to com.belratro.SCAN and the data key to
                // com.symbol.datawedge.data_string, after which the base register attaches the
                // shared receiver.
                super.init()
            }
        }

        // Listens on two actions: the configured barcode_read action through its own receiver, and
        // com.android.receive_scan_action with a "data" extra through a second receiver.
        inner class NEWLAND(): ScanHardware(
            "newland",
            "com.hcdistributie.e_scanner.barcode_read",
            "com.hcdistributie.e_scanner.barcode_data"
        ) {
            /**
             * Shadows the outer intentScanReceiver and differs by dropping both a missing extra
             * and the literal text "null", so neither reaches the callback.
             */
            private val intentScanReceiver: BroadcastReceiver =
                object : BroadcastReceiver() {
                    override fun onReceive(
                        context: Context,
                        intent: Intent
                    ) {
                        val scannedData: String? = intent.getStringExtra(intentActionData)
                        if (scannedData != null && scannedData != "null") {
                            callback(scannedData)
                        }
                    }
                }

            private val intentScanReceiverNewLandExtra: BroadcastReceiver =
                object : BroadcastReceiver() {
                    override fun onReceive(
                        context: Context,
                        intent: Intent
                    ) {
                        // Unlike the first receiver, a missing extra here is passed on as null.
                        val scannedData: String? = intent.getStringExtra("data")
                        callback(scannedData)
                    }
                }

            private lateinit var filter2: IntentFilter

            override fun init() {
                // super.init must run first so the shared filter holds the barcode_read action
                // before register uses it.
                super.init()
                filter2 = IntentFilter()
                filter2.addAction("com.android.receive_scan_action")

            }

            override fun register() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(intentScanReceiver, filter, Context.RECEIVER_EXPORTED)
                    context.registerReceiver(intentScanReceiverNewLandExtra, filter2, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(intentScanReceiver, filter)
                    context.registerReceiver(intentScanReceiverNewLandExtra, filter2)
                }
            }

            /**
             * unregisterReceiver throws for a receiver that is not registered, so both receivers
             * are expected to have been registered together by register.
             */
            override fun unregister() {
                context.unregisterReceiver(intentScanReceiver)
                context.unregisterReceiver(intentScanReceiverNewLandExtra)
            }
        }

        // Wraps a vendor ScanManager whose lifetime follows registration: construction creates
        // one, register rebuilds it and unregister releases it.
        inner class FENDELIN(): ScanHardware("fendelin") {

            private var mScanManager: ScanManager? = null

            override fun init() {
                mScanManager = ScanManager.createScanManager(context)
                mScanManager?.addDataListener(dataListener)
            }

            /**
             * Releasing and recreating means a manager left over from construction or an earlier
             * register is torn down first, so only one listener is attached at a time.
             */
            override fun register() {
                unregister()
                init()
            }

            override fun unregister() {
                mScanManager?.removeDataListener(dataListener)
                mScanManager?.releaseScanManager()
                // Clearing the field turns later unregister calls into no-ops through the safe
                // calls.
                mScanManager = null
            }

            /**
             * Null payloads are dropped, so this variant only passes non-null data to the
             * callback.
             */
            private val dataListener = ScanManager.DataListener { dataEvent ->
                if (dataEvent.data != null) {
                    callback(dataEvent.data)
                }
            }
        }

        // Connects asynchronously through AidcManager.create; the reader and listener exist only
        // once the create callback has run, which is why unregister checks isInitialized.
        inner class HONEYWELL(): ScanHardware("honeywell") {

            private lateinit var manager: AidcManager
            private lateinit var barcodeReader: BarcodeReader
            private lateinit var listener: BarcodeReader.BarcodeListener

            /**
             * Unwraps nested ContextWrappers until an Activity is found, e.g. an Activity wrapped
             * once is returned on the second call; a context that is not a ContextWrapper yields
             * null.
             */
            fun getActivity(context: Context): Activity? {
                if (context is ContextWrapper) {
                    return if (context is Activity) {
                        context
                    } else {
                        getActivity(context.baseContext)
                    }
                }
                return null
            }

            override fun init() {
                // The lambda runs when the service connection is ready, not necessarily before
                // init returns; a ScannerUnavailableException from creating or claiming the reader
                // leaves the listener unattached and no scans are delivered.
                AidcManager.create(context) { m ->
                    manager = m
                    try {
                        barcodeReader = m.createBarcodeReader()
                        barcodeReader.claim()
                        listener = object : BarcodeReader.BarcodeListener {
                            override fun onBarcodeEvent(event: BarcodeReadEvent?) {
                                // Posts to the Activity's UI thread so the callback runs there
                                // whatever thread the reader uses; the catch covers a scan
                                // arriving before register has set the callback.
                                getActivity(context)!!.runOnUiThread {
                                    try {
                                        callback(event?.barcodeData)
                                    } catch (e: UninitializedPropertyAccessException) {}
                                }
                            }

                            override fun onFailureEvent(event: BarcodeFailureEvent?) {}
                        }
                        barcodeReader.addBarcodeListener(listener)
                    } catch (e: ScannerUnavailableException) {
                    }
                }
            }

            override fun register() {
                // Each register runs the whole asynchronous setup again, creating a new manager,
                // reader and listener.
                init()
            }

            override fun unregister() {
                // Both checks are needed because the asynchronous setup may not have reached
                // either assignment yet, and reading an unset lateinit would throw.
                if (::barcodeReader.isInitialized && ::listener.isInitialized) {
                    barcodeReader.removeBarcodeListener(listener)
                    // register() claims a new reader, which fails while this one holds the claim.
                    barcodeReader.release()
                }
            }

        }

        // Same broadcast path as the base class, with "data" as both action and extra key; matched
        // only when the model also contains "cw45", so other devices from this manufacturer fall
        // through to HONEYWELL.
        inner class HONEYWELL_CW45() : ScanHardware(
            "honeywell",
            "data",
            "data"
        ) {
            override fun matches(): Boolean {
                return Build.MANUFACTURER.lowercase()
                    .contains(manufacturerScannerStringContains) && Build.MODEL.lowercase()
                    .contains("cw45")
            }
        }

        // Drives android.device.ScanManager directly and receives results through its own
        // receiver, adding sound and vibration feedback.
        inner class UNITECH(): ScanHardware("unitech") {

            private val SCAN_ACTION = "android.intent.ACTION_DECODE_DATA" //default action
            private var soundId = 0
            private var mVibrator: Vibrator? = null
            private lateinit var soundPool: SoundPool

            override fun init() {
                // The scanner is opened and its output mode is set here, at construction, not in
                // register.
                val scanManager = android.device.ScanManager()
                scanManager.openScanner()
                scanManager.switchOutputMode(0)
                soundPool = SoundPool.Builder()
                .setMaxStreams(1)
                .build()
                soundId = soundPool.load("/etc/Scan_new.ogg", 1)
                scanManager.stopDecode()
                mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                filter = IntentFilter()
                val idbuffer = IntArray(2)
                idbuffer[0] = 200000
                idbuffer[1] = 200002
                // The action is read from the scanner's own parameters: the first returned string
                // is used when it is non-blank, and SCAN_ACTION is used otherwise.
                val action: Array<String?>? = scanManager.getParameterString(idbuffer)
                if (null != action && null != action[0] && !action[0]!!.isBlank()) {
                    filter.addAction(action[0])
                } else {
                    filter.addAction(SCAN_ACTION)
                }

            }

            /**
             * Same export-flag handling as the base register, but attaches mScanReceiver.
             */
            override fun register() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(mScanReceiver, filter)
                }
            }

            override fun unregister() {
                context.unregisterReceiver(mScanReceiver)
            }

            /**
             * Feedback runs on every broadcast before the payload is checked, so an intent without
             * a barcode still beeps, vibrates and delivers null.
             */
            private val mScanReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    soundPool.play(soundId, 1f, 1f, 0, 0, 1f) //播放声音
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Android O and later use a 100 ms one-shot at amplitude 10; older
                        // releases use the 150 ms legacy call.
                        mVibrator?.vibrate(VibrationEffect.createOneShot(100, 10))
                    } else {
                        mVibrator?.vibrate(150) // deprecated in api 26
                    }
                    val barcode = intent.getByteArrayExtra("barcode")
                    val barcodeLen = intent.getIntExtra("length", 0)
                    var scanResult: String? = null
                    if (barcode != null) {
                        // The length extra is clamped to the array: a size of 8 with length 12
                        // decodes all 8 bytes, and a negative or missing length gives an empty
                        // string.
                        scanResult = String(barcode, 0, barcodeLen.coerceIn(0, barcode.size))
                    }
                    callback(scanResult)
                }
            }
        }

        // Purely declarative: base receiver, filter on unitech.scanservice.data, barcode in the
        // "text" string extra.
        inner class UNITECH_ELECTRONIC() : ScanHardware(
            "unitech_electronic",
            "unitech.scanservice.data",
            "text"
        )

        // Purely declarative: base receiver and filter, barcode in the "Decoder_Data" string
        // extra.
        inner class CIPHERLAB() : ScanHardware(
            "cipherlab",
            "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP",
            "Decoder_Data"
        )

        // Uses the base action and extra setup, but the extra carries bytes, so a dedicated
        // receiver replaces the shared one in register and unregister.
        inner class POINT_MOBILE() : ScanHardware(
            "pointmobile",
            "device.scanner.EVENT",
            "EXTRA_EVENT_DECODE_VALUE"
        ) {

            override fun register() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(customIntentScanReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(customIntentScanReceiver, filter)
                }
            }

            override fun unregister() {
                context.unregisterReceiver(customIntentScanReceiver)
            }

            private val customIntentScanReceiver: BroadcastReceiver =
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val bytesArray = intent.getByteArrayExtra(intentActionData)
                        // Bytes are decoded as UTF-8; a missing extra is forwarded as null.
                        val scannedData: String? = if (bytesArray != null) {
                            String(bytesArray, Charset.forName("UTF-8"))
                        } else null
                        callback(scannedData)
                    }
                }
        }
    }


}
