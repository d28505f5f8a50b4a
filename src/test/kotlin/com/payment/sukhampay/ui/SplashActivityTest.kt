/*
 * Checks where the splash screen routes: to login when no login flag is stored, and to the main
 * screen once user_logged_in is "true".
 */
package com.payment.sukhampay.ui

import android.os.Looper
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.ui.auth.ActivityLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun routeAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Two seconds of main-looper time let the splash's delayed routing run before the finish
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun routesToLoginWithoutStoredLoginAndToMainWithOne() {
        assertEquals(ActivityLogin::class.java.name, routeAfterSplash())
        // The stored flag carries into the second splash launch of the same test.
        AppPref.setValue("user_logged_in", "true")
        assertEquals(MainActivity::class.java.name, routeAfterSplash())
    }
}
