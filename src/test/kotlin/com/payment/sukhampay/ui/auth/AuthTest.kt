/*
 * Robolectric tests of sign-in against BackendStub. A new mobile goes from OTP to registration and
 * on to the main screen, then logs in again and gets its profile back. Wrong input on the login
 * and register screens shows its message without a server call or a screen change. Real codes come
 * from backend.otpFor, so no test relies on a fixed OTP. The location manager is fed a GPS fix so
 * that registration can read coordinates.
 */
package com.payment.sukhampay.ui.auth

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.contentView
import com.payment.sukhampay.databinding.ActivitySignupBinding
import com.payment.sukhampay.idleMainLooperUntil
import com.payment.sukhampay.shownDialogMessage
import com.payment.sukhampay.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest : BackendTest() {
    private val mobile = "9123456780"

    /** Sends the OTP for [number] from the login screen and waits for the OTP field. */
    private fun loginUntilOtp(number: String = mobile): ActivityLogin {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        login.binding.etMobile.setText(number)
        login.binding.btnContinue.performClick()
        // isOtpVisible becomes true once the send-OTP reply has been handled.
        idleMainLooperUntil { login.isOtpVisible }
        return login
    }

    /**
     * A null otp clears the field; agree sets the terms checkbox before the tap.
     */
    private fun verify(login: ActivityLogin, otp: String?, agree: Boolean = true) {
        login.binding.etOtp.setText(otp)
        login.binding.check.isChecked = agree
        login.binding.btnContinue.performClick()
    }

    @Test
    fun newMobileRegistersThenLogsInAgain() {
        val app = RuntimeEnvironment.getApplication()
        // The location permission and a simulated GPS fix make coordinates available; registration
        // later reports the latitude as 28.6.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.6; longitude = 77.2 })

        val login = loginUntilOtp()
        assertEquals(View.VISIBLE, login.binding.etOtp.visibility)
        assertEquals(View.VISIBLE, login.binding.tvLinkAgreement.visibility)
        assertEquals("Verify OTP", login.binding.btnContinue.text.toString())
        // A verified OTP for a mobile without an account finishes login and opens ActivityRegister
        // with the mobile as an extra.
        verify(login, backend.otpFor(mobile))
        idleMainLooperUntil { login.isFinishing }
        val toRegister = shadowOf(login).nextStartedActivity
        assertEquals(ActivityRegister::class.java.name, toRegister.component?.className)
        assertEquals(mobile, toRegister.getStringExtra("mobile"))

        val register = Robolectric.buildActivity(ActivityRegister::class.java, toRegister).setup().get()
        // getAppLocationLat returns the simulated fix's latitude as a string.
        assertEquals("28.6", register.getAppLocationLat())
        // A push token is already stored by the time registration has been set up.
        assertTrue(AppPref.getValue("app_firebase_token").isNotBlank())
        val form = ActivitySignupBinding.bind(register.contentView())
        form.etName.setText("Ravi Kumar")
        form.etEmail.setText("ravi@mail.example")
        form.check.isChecked = true
        form.btnContinue.performClick()
        idleMainLooperUntil { register.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(register).nextStartedActivity.component?.className)
        assertEquals("true", AppPref.getValue("user_logged_in"))
        assertTrue(AppPref.getToken().isNotBlank())

        // Name and token are cleared so that the second login has to fill them again from the
        // server's reply.
        AppPref.setValue("user_name", "")
        AppPref.setToken("")
        val again = loginUntilOtp()
        verify(again, backend.otpFor(mobile))
        idleMainLooperUntil { again.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertEquals("Ravi Kumar", AppPref.getValue("user_name"))
        assertEquals("ravi@mail.example", AppPref.getValue("user_email"))
        assertEquals(mobile, AppPref.getValue("user_mobile"))
        assertTrue(AppPref.getToken().isNotBlank())
    }

    @Test
    fun loginMistakesShowTheirMessages() {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        // Five digits fail the mobile check before any request is made, so the backend's request
        // log stays empty.
        login.binding.etMobile.setText("91234")
        login.binding.btnContinue.performClick()
        assertEquals("Enter valid mobile", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests.isEmpty())

        val sent = loginUntilOtp()
        // A five-digit code is rejected on the device with a toast.
        verify(sent, "12345")
        assertEquals("Enter valid OTP", ShadowToast.getTextOfLatestToast())
        // Even the right code is refused while the terms box is unchecked.
        verify(sent, backend.otpFor(mobile), agree = false)
        assertEquals("Please agree before proceeding", ShadowToast.getTextOfLatestToast())
        // Picks a six-digit code that differs from the real one, so the server answers Invalid
        // OTP.
        val wrong = if (backend.otpFor(mobile) == "111111") "222222" else "111111"
        verify(sent, wrong)
        idleMainLooperUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        assertFalse(sent.isFinishing)
        // After the server rejects the code, the screen stays open and starts nothing.
        assertNull(shadowOf(sent).nextStartedActivity)
    }

    @Test
    fun registerChecksTermsAndFieldsAndShowsServerFailure() {
        // A ref_no the backend does not know makes the register call fail on the server.
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityRegister::class.java)
            .putExtra("mobile", mobile).putExtra("ref_no", "unknown-ref")
        val register = Robolectric.buildActivity(ActivityRegister::class.java, intent).setup().get()
        val form = ActivitySignupBinding.bind(register.contentView())
        form.etEmail.setText("ravi@mail.example")
        // The terms check runs before the field check: the unchecked box gives its message even
        // though the name is also empty.
        form.btnContinue.performClick()
        assertEquals("Please accept Terms and Conditions", ShadowToast.getTextOfLatestToast())
        form.check.isChecked = true
        form.btnContinue.performClick()
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast())
        // Neither local failure reaches the backend's register endpoint.
        assertTrue(backend.requests.none { it.endsWith("register") })

        form.etName.setText("Ravi Kumar")
        form.btnContinue.performClick()
        // The server's error shows in an alert dialog, and no login flag is stored.
        idleMainLooperUntil { shownDialogMessage() == "Invalid reference number" }
        assertFalse(register.isFinishing)
        assertEquals("", AppPref.getValue("user_logged_in"))
    }
}
