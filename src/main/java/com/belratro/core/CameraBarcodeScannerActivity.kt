/*
 * Shows a back-camera scanner for any barcode format and returns the first decoded text. Each
 * decode goes to the callback in CameraBarCodeScannerActivityCallbackManager and is also set as
 * the RESULT_OK result under the extra "barcode" before the activity finishes. A scanner error
 * finishes without setting a result.
 */
package com.belratro.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode

class CameraBarcodeScannerActivity : BaseActivity() {
    private lateinit var codeScanner: CodeScanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_barcode_scanner)

        val scannerView = findViewById<CodeScannerView>(R.id.scanner_view)

        codeScanner = CodeScanner(this, scannerView)
        codeScanner.camera = CodeScanner.CAMERA_BACK
        codeScanner.formats = CodeScanner.ALL_FORMATS
        codeScanner.autoFocusMode = AutoFocusMode.SAFE
        // SINGLE mode stops after one decode, so tapping the view restarts the preview.
        codeScanner.scanMode = ScanMode.SINGLE
        codeScanner.isAutoFocusEnabled = true
        codeScanner.isFlashEnabled = false

        // Callbacks
        codeScanner.setDecodeCallback {
            // Running the callback, setting the result and finishing are posted to the UI thread,
            // whatever thread delivered the decode.
            runOnUiThread {
                CameraBarCodeScannerActivityCallbackManager.executeCallback(it.text)
                val intent = Intent()
                intent.putExtra("barcode", it.text)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        codeScanner.setErrorCallback {
            runOnUiThread {
                finish()
            }
        }

        scannerView.setOnClickListener {
            codeScanner.startPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Camera resources are freed on every pause, and onResume starts the preview again.
        codeScanner.releaseResources()
        super.onPause()
    }
}
