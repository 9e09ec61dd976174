/*
 * Holds one process-wide barcode callback: setting one replaces the previous, and executing with
 * none set does nothing.
 */
package com.belratro.core

object CameraBarCodeScannerActivityCallbackManager {
    private var callback: ((String) -> Unit)? = null

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    fun executeCallback(value: String) {
        callback?.let { it(value) }
    }
}
