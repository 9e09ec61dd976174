/*
 * Scanner contract: register passes a callback for nullable String results; unregister takes no
 * arguments.
 */
package com.belratro.core

interface ScannerInterface {

    fun register(callback: (String?) -> Unit)

    fun unregister()

}
