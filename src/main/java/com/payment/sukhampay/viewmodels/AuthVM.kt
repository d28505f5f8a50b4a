/*
 * Runs the app's login, OTP, registration and password-reset calls through postCall and publishes
 * each outcome on its own LiveData for the screen to observe. The login flow shares state through
 * AppPref: sendLoginOtp stores user_mobile on success, and appLogin and validateLoginOtp then read
 * that number back, so the OTP request has to succeed before either of them is called. A
 * successful appLogin either posts loginOtpRes when the server wants an OTP, or copies the
 * returned profile into AppPref and then posts loginRes.
 */
package com.payment.sukhampay.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.util.extension.getMessage
import com.payment.sukhampay.util.extension.getStringVal
import com.payment.sukhampay.util.extension.tryCatchBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AuthVM : BaseViewModel() {

    /**
     * Holds one of two fixed texts from sendLoginOtp, "OTP Sent" or "Failed to send OTP", rather
     * than the server's message.
     */
    val sendOtpRes = MutableLiveData<String>()
    val loginRes = MutableLiveData<Boolean>()
    val verifyOtpRes = MutableLiveData<BaseModel>()
    /**
     * first is the whole raw response as JSON text; second is the result of getMessage on that
     * response and can be null.
     */
    val registerRes = MutableLiveData<kotlin.Pair<String, String?>>()
    val changePassOtpSendRes = MutableLiveData<String>()
    val changePassRes = MutableLiveData<String>()
    /**
     * Posted only with true, and only when the login data carries an otp flag that is true.
     */
    val loginOtpRes = MutableLiveData<Boolean>()

    /**
     * otp defaults to empty, and an empty otp leaves the otp key out of the request, so the same
     * endpoint serves both the first password-only attempt and a retry with an OTP.
     */
    fun appLogin(password: String, otp: String = "") {

        val param = JSONObject()
        param.put("password", password)
        param.put("mobile", AppPref.getValue("user_mobile"))

        if (otp.isNotEmpty()) {
            param.put("otp", otp)
        }

        postCall("api/v1/login", param) {

            // Any status other than SUCCESS posts nothing, so observers get no callback for a
            // failed login.
            if (it.getStringVal("status") == "SUCCESS") {

                val obj = it.getJSONObject("data")

                // The server may ask for an OTP before completing the login
                if (obj.has("otp")) {

                    // An otp key that is present but false also posts nothing and skips
                    // parseAuthResponse.
                    if (obj.getBoolean("otp")) {

                        loginOtpRes.postValue(true)
                    }

                } else {

                    parseAuthResponse(it.getJSONObject("data"))

                }

            }

        }

    }

    fun validateLoginOtp(otp: String) {

        val param = JSONObject()

        param.put("otp", otp)
        param.put("mobile", AppPref.getValue("user_mobile"))
        param.put("uid", AppPref.getValue("app_firebase_token"))

        postCall("api/v1/login", param) {

            // getString and getJSONObject throw JSONException when a key is missing, so all
            // parsing runs inside tryCatchBlock.
            tryCatchBlock {

                // Accepts fields either nested under data or at the top level of the response.
                val obj = if (it.has("data")) {
                    it.getJSONObject("data")
                } else it

                // is_register is compared as text, so only the exact string "true" takes the
                // registered branch.
                if (obj.getString("is_register") == "true") {

                    // A registered user gets the accessToken value saved as app_token before the
                    // success value is posted.
                    AppPref.setValue("app_token", obj.getString("accessToken"))

                    val user = obj.getJSONObject("user")

                    AppPref.setValue("user_name", user.getString("name"))
                    AppPref.setValue("user_email", user.getString("email"))
                    AppPref.setValue("user_logged_in", "true")

                    verifyOtpRes.postValue(BaseModel("true"))

                } else {

                    // An unregistered number posts "false" together with the server's ref_no
                    // value.
                    verifyOtpRes.postValue(BaseModel("false", obj.getString("ref_no")))
                }

            }

        }

    }

    fun sendLoginOtp(mobile: String) {

        val param = JSONObject()

        param.put("mobile", mobile)
        param.put("uid", AppPref.getValue("app_firebase_token"))

        postCall("api/v1/login", param) {


            // user_mobile is saved only on success, so a failed request leaves the previously
            // stored number in place.
            if (it.getStringVal("status") == "SUCCESS") {

                sendOtpRes.postValue("OTP Sent")
                AppPref.setValue("user_mobile", mobile)

            } else {
                sendOtpRes.postValue("Failed to send OTP")
            }

        }

    }

    private fun parseAuthResponse(jsonObject: JSONObject) {

        tryCatchBlock {

            // The preference writes run on the IO dispatcher; loginRes is posted only after
            // withContext returns, so observers see every value already written.
            viewModelScope.launch {

                withContext(Dispatchers.IO) {

                    AppPref.setValue("user_id", jsonObject.getStringVal("id"))
                    AppPref.setValue("agent_code", jsonObject.getStringVal("agentcode"))
                    AppPref.setValue("user_name", jsonObject.getStringVal("name"))
                    AppPref.setValue("user_email", jsonObject.getStringVal("email"))
                    AppPref.setValue("user_mobile", jsonObject.getStringVal("mobile"))
                    AppPref.setValue("mainwallet", jsonObject.getStringVal("mainwallet"))
                    AppPref.setValue(
                        "microatmbalance",
                        jsonObject.getStringVal("microatmbalance")
                    )
                    AppPref.setValue("nsdlwallet", jsonObject.getStringVal("nsdlwallet"))
                    AppPref.setValue("aepsbalance", jsonObject.getStringVal("aepsbalance"))
                    AppPref.setValue(
                        "investment_wallet",
                        jsonObject.getStringVal("investment_wallet")
                    )
                    AppPref.setValue("lockedamount", jsonObject.getStringVal("lockedamount"))
                    AppPref.setValue("shopname", jsonObject.getStringVal("shopname"))
                    AppPref.setValue("address", jsonObject.getStringVal("address"))
                    AppPref.setValue("city", jsonObject.getStringVal("city"))
                    AppPref.setValue("state", jsonObject.getStringVal("state"))
                    AppPref.setValue("pincode", jsonObject.getStringVal("pincode"))
                    AppPref.setValue("pancard", jsonObject.getStringVal("pancard"))
                    AppPref.setValue("profile", jsonObject.getStringVal("profile"))
                    AppPref.setValue("account", jsonObject.getStringVal("account"))
                    AppPref.setValue("bank", jsonObject.getStringVal("bank"))
                    AppPref.setValue("ifsc", jsonObject.getStringVal("ifsc"))
                    AppPref.setValue("id", jsonObject.getStringVal("id"))
                    AppPref.setValue("app_token", jsonObject.getStringVal("apptoken"))
                    AppPref.setValue("news", jsonObject.getStringVal("news"))
                    AppPref.setValue("supportnumber", jsonObject.getStringVal("supportnumber"))
                    AppPref.setValue("supportemail", jsonObject.getStringVal("supportemail"))
                    AppPref.setValue("user_logged_in", "YES")

                }

                loginRes.postValue(true)
            }

        }

    }

    fun userRegister(param: JSONObject) {

        postCall("api/v1/register", param) {

            tryCatchBlock {

                // Hands the full response text to the observer so it can read any field itself.
                registerRes.postValue(kotlin.Pair(it.toString(), getMessage(it)))

            }

        }

    }

    fun getChangePasswordOtp(mobile: String) {

        val param = JSONObject()
        param.put("mobile", mobile)

        postCall("api/android/user/password/forget/sendotp", param) {

            // Posts the message whatever the status is; success and failure are told apart only by
            // the message text.
            changePassOtpSendRes.postValue(getMessage(it))

        }

    }

    fun changePassRequest(obj: JSONObject) {

        postCall("api/android/user/password/forget/verify", obj) {

            changePassRes.postValue(getMessage(it))

        }

    }

}
