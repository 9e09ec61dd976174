/*
 * A ScannerInterface whose register and unregister do nothing, so no callback fires.
 */
package com.belratro.core

class DummyScanner : ScannerInterface {
    override fun register(callback: (String?) -> Unit) {
    }

    override fun unregister() {
    }
}
