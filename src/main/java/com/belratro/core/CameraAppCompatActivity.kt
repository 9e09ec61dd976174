/*
 * Takes a photo with the system camera app and hands it to subclasses as Base64 text. capturePhoto
 * stores the target file's URI in imageUri and launches the camera with request code 1.
 * onActivityResult reads that same imageUri, decodes the file and passes the toCompressedBase64
 * output to onSuccessfulImageCapture. A granted permission result with request code 200 starts
 * capturePhoto.
 */
package com.belratro.core

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

open class CameraAppCompatActivity(private val applicationId: String) : BaseActivity() {
    private var imageUri: Uri? = null

    fun capturePhoto() {
        // The same file name is reused, so each capture replaces the previous one; deleting and
        // recreating it gives the camera an empty file to write into.
        val imageFile = File(externalCacheDir, "Image.jpg")

        if (imageFile.exists()) {
            imageFile.delete()
        }

        imageFile.createNewFile()

        // On API 24 and up, a content URI from the FileProvider registered under applicationId
        // plus ".provider" is used; older versions get a plain file URI.
        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(this, applicationId + ".provider", imageFile)
        else
            Uri.fromFile(imageFile)

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(captureIntent, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 200) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capturePhoto()
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
            val base64Image = bitmap!!.toCompressedBase64()
            onSuccessfulImageCapture(base64Image)
        }
    }

    fun String.toBitmap(): Bitmap? {
        return try {
            val imageData = Base64.decode(this, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    open fun onSuccessfulImageCapture(encoded: String) {}
}
