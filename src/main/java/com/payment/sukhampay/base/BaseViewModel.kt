/*
 * Runs the app's JSON calls through Volley and reports progress and failures through two LiveData
 * values, which BaseActivity.viewModelDefault turns into its loader and an error dialog. getCall
 * and postCall only choose the method and body. call builds the address, attaches the Bearer
 * token, and queues the request on AppController's queue, so AppController must already be
 * created.
 */
package com.payment.sukhampay.base

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.payment.sukhampay.app.AppController
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.app.RequestTAG
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.ui.auth.sukhampayApiClient
import org.json.JSONObject

/**
 * Every 2xx JSON body goes to the callback, which checks "status" itself. An HTTP or network
 * failure posts errorMessage with the server's "message" when there is one.
 */
open class BaseViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<BaseModel>()

    fun getCall(
        url: String, showLoader: Boolean = true, showError: Boolean = true, tag: RequestTAG? = null,
        onResponse: (JSONObject) -> Unit
    ) = call(Request.Method.GET, url, null, showLoader, showError, tag, onResponse)

    fun postCall(
        url: String, params: JSONObject, showLoader: Boolean = true, showError: Boolean = true,
        tag: RequestTAG? = null, onResponse: (JSONObject) -> Unit
    ) = call(Request.Method.POST, url, params, showLoader, showError, tag, onResponse)

    private fun call(
        method: Int, url: String, params: JSONObject?, showLoader: Boolean, showError: Boolean,
        tag: RequestTAG?, onResponse: (JSONObject) -> Unit
    ) {
        if (showLoader) loading.postValue(true)
        // A path such as "user/login" is appended to the base from AppController.apiBaseUrl, while
        // any url starting with "http" is used unchanged.
        val fullUrl = if (url.startsWith("http")) url else AppController.apiBaseUrl(sukhampayApiClient.BASE_URL) + url
        val request = object : JsonObjectRequest(method, fullUrl, params, { response ->
            if (showLoader) loading.postValue(false)
            // loading is reset before the callback runs, and an exception thrown by the callback
            // is only logged, so a bad 2xx body never reaches errorMessage.
            try {
                onResponse(response)
            } catch (e: Exception) {
                Log.e("BaseViewModel", "$url: ${e.message}")
            }
        }, { error ->
            if (showLoader) loading.postValue(false)
            Log.e("BaseViewModel", "$url: $error")
            // The code is left blank when no response arrived, as on a timeout or with no network.
            if (showError) errorMessage.postValue(BaseModel(error.networkResponse?.statusCode?.toString() ?: "", errorText(error)))
        }) {
            // The token is read each time Volley builds the headers, so a token stored after login
            // applies to every later request.
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("Authorization" to "Bearer ${AppPref.getToken()}")
        }
        request.tag = tag ?: RequestTAG.DEFAULT
        AppController.getInstance().addToRequestQueue(request)
    }

    private fun errorText(error: VolleyError): String {
        val body = error.networkResponse?.data?.let { String(it) }
        // A body of {"message":"Invalid OTP"} yields Invalid OTP; a non-JSON body or a blank
        // message falls back to the generic text.
        val message = try { body?.let { JSONObject(it).optString("message") } } catch (e: Exception) { null }
        return if (message.isNullOrBlank()) "Something went wrong, please try again." else message
    }
}
