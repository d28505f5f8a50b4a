package com.payment.sukhampay.app

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class AppController : Application() {

    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(applicationContext) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppPref.init(this)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        private lateinit var instance: AppController

        fun getInstance(): AppController = instance

        /**
         * The backend's address: the system property api.base.url when it is set, else the URL the
         * caller names.
         */
        fun apiBaseUrl(namedUrl: String): String = System.getProperty("api.base.url") ?: namedUrl
    }
}
