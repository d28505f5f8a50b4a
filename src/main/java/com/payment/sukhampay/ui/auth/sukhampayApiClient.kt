/*
 * Builds a new Retrofit instance with Gson conversion on each call, taking its base URL from
 * AppController.apiBaseUrl applied to BASE_URL.
 */
package com.payment.sukhampay.ui.auth

import com.payment.sukhampay.app.AppController
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object sukhampayApiClient {

    const val BASE_URL = "https://api.payapp.example/"

    fun getClient(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(AppController.apiBaseUrl(BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
