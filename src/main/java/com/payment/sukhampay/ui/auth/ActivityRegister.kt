/*
 * Drives the sign-up screen: it reads a reference number from the launching intent, validates the
 * name and email form, and sends them through AuthVM.userRegister. The raw reply then arrives on
 * registerRes, where addObservers parses it with Gson and, on success, stores the token and
 * profile values in AppPref before opening MainActivity. Because viewModel is lateinit, onInit
 * must run before addObservers or the click handler touch it.
 */
package com.payment.sukhampay.ui.auth

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.app.RegisterResponse
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.databinding.ActivitySignupBinding
import com.payment.sukhampay.ui.MainActivity
import com.payment.sukhampay.util.extension.VM
import com.payment.sukhampay.util.extension.getString
import com.payment.sukhampay.viewmodels.AuthVM
import org.json.JSONObject

class ActivityRegister : BaseActivity() {
    /**
     * Filled from the "ref_no" extra; when it is absent the request sends an empty string instead.
     */
    private var refNo: String? = null
    private var mobile: String? = null
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySignupBinding.inflate(layoutInflater) }

    private lateinit var viewModel: AuthVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        getLocationCoordinates()
        initFirebase()
        refNo = intent.getStringExtra("ref_no")
        mobile = intent.getStringExtra("mobile")
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[AuthVM::class.java]
        binding.tvLink.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun addObservers() {
        viewModel.registerRes.observe(this) { res ->
            try {
                val raw = res.first
                // The raw response may carry the access token, so only its size is logged
                Log.d("REGISTER_DEBUG", "Raw response received, length: ${raw.length}")

                // A body that does not start with a JSON object is shown as-is in a toast rather
                // than handed to Gson.
                if (!raw.startsWith("{")) {
                    showToast("Invalid response from server: $raw")
                    return@observe
                }

                val response = Gson().fromJson(raw, RegisterResponse::class.java)

                // The comparison ignores case, so "success" or "Success" also counts.
                if (response.status.equals("SUCCESS", true)) {
                    val token = response.data?.accessToken

                    // The token is stored only when present and non-empty, but registration still
                    // completes without it.
                    if (!token.isNullOrEmpty()) {
                        AppPref.setToken(token)
                        Log.d("REGISTER_TOKEN", "Saved token")
                    }

                    // Name and email are taken from the form fields, not from the server reply.
                    AppPref.setValue("user_name", getString(binding.etName))
                    AppPref.setValue("user_email", getString(binding.etEmail))
                    AppPref.setValue("user_logged_in", "true")

                    Toast.makeText(this, "Registration Successful", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing removes this screen, so back from MainActivity does not return
                    // here.
                    finish()

                } else {
                    showErrorDialog(response.message ?: "Something went wrong", 2, true)
                }

            } catch (e: Exception) {
                // Any exception while parsing or storing ends in a generic error dialog instead of
                // escaping the observer.
                Log.e("REGISTER_PARSE", e.message ?: "parse error")
                showErrorDialog("Response parse error", 2, true)
            }
        }
    }

    override fun setUpClicks() {
        binding.btnContinue.setOnClickListener {
            // The terms checkbox is checked before field validation, so invalid fields are not
            // reported until it is ticked.
            if (binding.check.isChecked) {
                if (isValid())
                    viewModel.userRegister(JSONObject().apply {
                        put("name", getString(binding.etName))
                        put("email", getString(binding.etEmail))
                        put("ref_no", refNo ?: "")
                    })
            } else
                showToast(
                    "Please accept " +
                            "Terms and Conditions"
                )
        }
        binding.imgBack.setOnClickListener { closeActivity() }

    }

    /**
     * Checks the name and email fields with VM.isValidUtil, passing the labels "Name" and "Email".
     */
    private fun isValid() = VM.isValidUtil(
        items = arrayListOf(
            VM(binding.etName, "Name"),
            VM(binding.etEmail, "Email"),
        ), context = this
    )


    override fun disableCustomBackPress() = true;
}
