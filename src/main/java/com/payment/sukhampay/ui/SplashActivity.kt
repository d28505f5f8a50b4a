package com.payment.sukhampay.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.core.os.HandlerCompat
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.databinding.ActivitySplashBinding
import com.payment.sukhampay.ui.auth.ActivityLogin
import com.payment.sukhampay.util.extension.isBlank

class SplashActivity : BaseActivity() {
    private val binding: ActivitySplashBinding by lazy(LazyThreadSafetyMode.NONE){
        ActivitySplashBinding.inflate(layoutInflater)
    }
    /**
     * Milliseconds the splash stays up before routing.
     */
    private val SPLASH_DELAY: Long = 2000

    // Set up a handler to delay the navigation
    private val handler: Handler by lazy(LazyThreadSafetyMode.NONE) { HandlerCompat.createAsync(mainLooper) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {

        // The handler runs on the main looper with asynchronous messages, so the routing block
        // runs on the UI thread.
        handler.postDelayed({
            // Check if the user is logged in
            val isLoggedIn = AppPref.getValue("user_logged_in")
            // Any non-blank stored value counts as logged in; blank sends the user to login.
            val intent = if(!isLoggedIn.isBlank()) {
                // If logged in, go to MainActivity
                Intent(this, MainActivity::class.java)
            }else {
                // If not logged in, go to the login screen
                Intent(this, ActivityLogin::class.java)
            }
            // finish() after starting keeps the splash off the back stack, so back never returns
            // here.
            startActivity(intent)
            // Close this activity
            finish()
        }, SPLASH_DELAY)
    }

    override fun onDestroy() {
        // A splash closed before the delay ends routes nowhere.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun setUpClicks() {

    }
}
