package com.belratro.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    // If true, the user is instantly redirected to the login activity if he's session is expired.
    protected open val enforcesSessionTimeout: Boolean = false

    /**
     * Every subclass resolves its resources against the context returned by LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase))
    }

    override fun onResume() {
        super.onResume()

        if (!enforcesSessionTimeout) {
            return
        }

        // Expired session.
        if (SessionTimeout.isExpired(this)) {
            SessionTimeout.clearSession(this)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("belratro://login")))
            // Finishing keeps the expired screen off the back stack behind the login screen.
            finish()
        }
    }

}
