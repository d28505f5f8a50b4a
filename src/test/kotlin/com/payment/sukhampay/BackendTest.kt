package com.payment.sukhampay

import androidx.core.content.FileProvider
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.backend.BackendStub
import com.payment.sukhampay.network.LocalCache
import com.razorpay.Checkout
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.HttpURLConnection
import java.net.URL

/** A test against the backend stand-in, which the app reaches through api.base.url. */
abstract class BackendTest {
    lateinit var backend: BackendStub

    @Before
    fun startBackend() {
        backend = BackendStub().start()
        System.setProperty("api.base.url", backend.baseUrl)
        LocalCache.CIRCLE_DATA.clear()
        LocalCache.OPERATOR_DATA_MOBILE.clear()
        LocalCache.OPERATOR_DATA_DTH.clear()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // FileProvider keeps the folders of the first app it served; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun stopBackend() {
        Checkout.answerPaid(false)
        System.clearProperty("api.base.url")
        backend.close()
    }

    /** Calls the stand-in directly, as the app would. */
    fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        val connection = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    /** The ref_no the stand-in gives a mobile that verifies its OTP without an account. */
    fun verifiedRef(mobile: String): String {
        post("api/v1/login", JSONObject().put("mobile", mobile))
        val otp = backend.otpFor(mobile)
        return post("api/v1/login", JSONObject().put("mobile", mobile).put("otp", otp)).getJSONObject("data").getString("ref_no")
    }

    /** Registers a user through the stand-in and stores the login as the app does. */
    fun signIn(name: String = "Asha Rao", mobile: String = "9876543210"): String {
        val body = JSONObject().put("name", name).put("email", "asha@mail.example").put("ref_no", verifiedRef(mobile))
        val token = post("api/v1/register", body).getJSONObject("data").getString("accessToken")
        AppPref.setToken(token)
        AppPref.setValue("user_name", name)
        AppPref.setValue("user_mobile", mobile)
        AppPref.setValue("user_logged_in", "true")
        return token
    }
}
