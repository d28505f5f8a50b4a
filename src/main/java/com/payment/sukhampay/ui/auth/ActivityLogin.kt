/*
 * Runs a two-step phone login: the first mode of the continue button sends a 10-character mobile
 * number to request an OTP, and the second sends that number with a 6-character OTP to the same
 * `loginRaw` endpoint. `isOtpVisible` switches between the two modes. `userMobile` carries the
 * number from the first step to the second. Each network call runs in a `lifecycleScope` coroutine
 * and reports its outcome through toasts and logs. A verified response is parsed with Gson, and
 * its message text decides whether the user goes to registration or to the main screen.
 */
package com.payment.sukhampay.ui.auth

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.databinding.ActivityLoginBinding
import com.payment.sukhampay.ui.MainActivity
import kotlinx.coroutines.launch
import payment.app.common.cnetwork.pluto.plutoConfig
import payment.app.courier.model.request.LoginRequest
import payment.app.courier.model.response.LoginResponse
import payment.app.courier.network.ApiService

class ActivityLogin : AppCompatActivity() {
    lateinit var binding: ActivityLoginBinding
    /**
     * Becomes true only after a successful send and is never reset here, so once set, every later
     * tap verifies instead of resending.
     */
    var isOtpVisible = false
    /**
     * Holds the number accepted at send time, so changes made to the mobile field after the OTP
     * was sent are not used by `verifyOtp`.
     */
    private var userMobile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Makes links inside the agreement text respond to taps.
        binding.tvLinkAgreement.movementMethod = LinkMovementMethod.getInstance()

        binding.btnContinue.setOnClickListener {
            if (!isOtpVisible) {
                val mobile = binding.etMobile.text.toString().trim()
                // Only the length is checked after trimming the ends, so any 10 characters pass,
                // including letters or inner spaces.
                if (mobile.length == 10) {
                    userMobile = mobile
                    sendOtp(mobile)
                } else {
                    Toast.makeText(this, "Enter valid mobile", Toast.LENGTH_SHORT).show()
                }
            } else {
                val otp = binding.etOtp.text.toString().trim()
                if (otp.length == 6) {
                    // The agreement is checked only after the OTP length passes, so a 5-character
                    // OTP reports "Enter valid OTP" whether or not the box is ticked.
                    if (!binding.check.isChecked) {
                        Toast.makeText(this, "Please agree before proceeding", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    verifyOtp(userMobile, otp)
                } else {
                    Toast.makeText(this, "Enter valid OTP", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        binding.logo.plutoConfig()
    }
    
    private fun sendOtp(mobile: String) {
        val request = LoginRequest(mobile)
        // Retrofit's `create` builds the service proxy again on every send.
        val api = sukhampayApiClient.getClient().create(ApiService::class.java)

        lifecycleScope.launch {
            try {
                val response = api.loginRaw(request)
                if (response.isSuccessful) {
                    // `string()` reads the body, so the body can be read only once.
                    Log.d("SEND_OTP_SUCCESS", response.body()?.string() ?: "null body")
                    Toast.makeText(this@ActivityLogin, "OTP Sent", Toast.LENGTH_SHORT).show()
                    // Shows the OTP field, checkbox and agreement link, then relabels the button
                    // before switching the mode flag.
                    binding.check.visibility= View.VISIBLE
                    binding.etOtp.visibility = View.VISIBLE
                    binding.tvLinkAgreement.visibility = View.VISIBLE
                    binding.btnContinue.text = "Verify OTP"
                    isOtpVisible = true
                } else {
                    val err = response.errorBody()?.string()
                    Log.e("SEND_OTP_ERROR", "Code: ${response.code()} | Body: $err")
                    Toast.makeText(this@ActivityLogin, "Failed to send OTP", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("SEND_OTP_EXCEPTION", e.message ?: "unknown error")
                Toast.makeText(this@ActivityLogin, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun verifyOtp(mobile: String, otp: String) {
        // Same request type and endpoint as `sendOtp`; the only difference is the added OTP
        // argument.
        val request = LoginRequest(mobile, otp)
        val api = sukhampayApiClient.getClient().create(ApiService::class.java)

        lifecycleScope.launch {
            try {
                val response = api.loginRaw(request)
                if (response.isSuccessful) {
                    val rawJson = response.body()?.string()
                    // The body carries the access token, so only its presence is logged
                    Log.d("VERIFY_OTP_SUCCESS", if (rawJson == null) "null body" else "body received")

                    // A successful response with a null or empty body falls through with no toast
                    // and no navigation.
                    if (!rawJson.isNullOrEmpty()) {
                        try {
                            val gson = Gson()
                            val loginResponse = gson.fromJson(rawJson, LoginResponse::class.java)

                            // The comparison ignores case, so "success" also matches.
                            if (loginResponse.status.equals("SUCCESS", true)) {
                                val msg = loginResponse.message ?: ""
                                // The outcome is picked by case-insensitive substring match, and
                                // the "OTP verified" check runs first. A message containing both
                                // phrases goes to registration.
                                if (msg.contains("OTP verified", true)) {
                                    AppPref.setValue("user_mobile", mobile)
                                    Toast.makeText(this@ActivityLogin, "Please complete registration", Toast.LENGTH_SHORT).show()
                                    val intent = Intent(this@ActivityLogin, ActivityRegister::class.java)
                                    intent.putExtra("mobile", mobile)
                                    // Falls back to an empty string when `data` or `ref_no` is
                                    // missing.
                                    intent.putExtra("ref_no", loginResponse.data?.ref_no ?: "")
                                    startActivity(intent)
                                    // Finishing removes the login screen from the back stack.
                                    finish()
                                } else if (msg.contains("Login successful", true)) {

                                    // User fields are stored only when a user object is present,
                                    // with missing fields saved as empty strings.
                                    loginResponse.data?.user?.let {
                                        AppPref.setValue("user_name", it.name ?: "")
                                        AppPref.setValue("user_mobile", it.mobile ?: "")
                                        AppPref.setValue("user_email", it.email ?: "")
                                    }

                                    // The token is saved only when present, yet the logged-in flag
                                    // below is set regardless.
                                    loginResponse.data?.accessToken?.let {
                                        AppPref.setToken(it)
                                        Log.d("LOGIN_TOKEN", "Saved token")
                                    }

                                    AppPref.setValue("user_logged_in", "true")
                                    Toast.makeText(this@ActivityLogin, "Login Successful", Toast.LENGTH_SHORT).show()
                                    val intent = Intent(this@ActivityLogin, MainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    // A SUCCESS status with an unrecognised message shows that
                                    // message as-is, so an empty message gives an empty toast.
                                    Toast.makeText(this@ActivityLogin, msg, Toast.LENGTH_SHORT).show()
                                }

                            } else {
                                Toast.makeText(this@ActivityLogin, loginResponse.message ?: "Unknown error", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            // This catch also covers failures in the branch code above, such as
                            // preference writes or starting an activity, not only malformed JSON.
                            Log.e("VERIFY_OTP_PARSE", e.message ?: "parse error")
                            Toast.makeText(this@ActivityLogin, "Response parse error", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Non-2xx responses log the HTTP code with the error body text.
                    val err = response.errorBody()?.string()
                    Log.e("VERIFY_OTP_ERROR", "Code: ${response.code()} | Body: $err")
                    Toast.makeText(this@ActivityLogin, "OTP Verification Failed", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Covers network and I/O failures raised by the call itself.
                Log.e("VERIFY_OTP_EXCEPTION", e.message ?: "unknown error")
                Toast.makeText(this@ActivityLogin, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
