/*
 * Compresses a Bitmap to JPEG at the given quality (0 to 100, default 50) and returns the bytes as
 * Base64 text.
 */
@file:JvmName("CameraAppCompatActivityKt")

package com.belratro.core

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

fun Bitmap.toCompressedBase64(quality: Int = 50): String {
    val baos = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    val imageBytes = baos.toByteArray()
    val encodedImage: String = Base64.encodeToString(imageBytes, Base64.DEFAULT)
    return encodedImage
}
