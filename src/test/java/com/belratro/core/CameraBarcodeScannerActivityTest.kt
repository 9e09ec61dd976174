/*
 * Drives the barcode scanner activity under Robolectric by feeding preview frames into its
 * camera's shadow and checking what the activity does with them. camera() reaches the scanner's
 * camera through private fields, and frame() draws text as a QR code in the preview's NV21 layout.
 * A decodable frame must reach the registered callback, come back as the "barcode" result extra,
 * finish the activity and stop the preview. An undecodable buffer must finish the activity with a
 * cancelled result and no callback.
 */
package com.belratro.core

import android.app.Activity
import android.hardware.Camera
import com.budiyev.android.codescanner.CodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CameraBarcodeScannerActivityTest {

    private fun camera(activity: CameraBarcodeScannerActivity): Camera {
        // Reads private fields by reflection, so renaming codeScanner in the activity or device in
        // the scanner class breaks every test here.
        val scanner = CameraBarcodeScannerActivity::class.java.getDeclaredField("codeScanner")
            .apply { isAccessible = true }.get(activity) as CodeScanner
        return CodeScanner::class.java.getDeclaredField("device").apply { isAccessible = true }.get(scanner) as Camera
    }

    /** A preview frame (NV21) showing the code as a QR code. */
    private fun frame(camera: Camera, text: String): ByteArray {
        val size = camera.parameters.previewSize
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // NV21 stores a full-size luma plane followed by interleaved chroma, w*h*3/2 bytes in all,
        // so a 640x480 preview needs 460800. 128 is neutral chroma, so the picture has no colour.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Only the luma plane is written: set QR modules become 0 (black) and the rest 255
            // (white).
            frame[y * size.width + x] = if (matrix.get(x, y)) 0 else 255.toByte()
        }
        return frame
    }

    @Test
    fun aDecodedFrameGoesToTheCallbackAndBackAsTheResult() {
        val scanned = mutableListOf<String>()
        // The callback is registered before the activity is built so that it is in place when the
        // first frame decodes.
        CameraBarCodeScannerActivityCallbackManager.setCallback { scanned.add(it) }
        val activity = Robolectric.buildActivity(CameraBarcodeScannerActivity::class.java).setup().get()
        val camera = camera(activity)
        assertTrue(shadowOf(camera).isPreviewing)

        shadowOf(camera).invokePreviewCallback(frame(camera, "LC-0001"))
        // The assertions come after the main looper is drained, so any work the activity posts
        // there has run.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("LC-0001"), scanned)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("LC-0001", shadowOf(activity).resultIntent.getStringExtra("barcode"))
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(camera).isPreviewing)
    }

    @Test
    fun anErrorJustCloses() {
        val scanned = mutableListOf<String>()
        CameraBarCodeScannerActivityCallbackManager.setCallback { scanned.add(it) }
        val activity = Robolectric.buildActivity(CameraBarcodeScannerActivity::class.java).setup().get()

        // One byte is far shorter than any w*h*3/2 preview frame, which drives the scanner's error
        // path.
        shadowOf(camera(activity)).invokePreviewCallback(ByteArray(1))
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(scanned.isEmpty())
    }
}
