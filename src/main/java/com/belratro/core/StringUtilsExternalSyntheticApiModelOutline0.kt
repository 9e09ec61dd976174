/*
 * Declares an empty internal class with no state or behavior.
 */
package com.belratro.core

internal class StringUtilsExternalSyntheticApiModelOutline0
