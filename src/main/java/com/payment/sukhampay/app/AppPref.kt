/*
 * Wraps one private SharedPreferences file, app_pref, for every stored string.
 * AppController.onCreate runs init; any read or write before that throws, since prefs is lateinit.
 * BaseViewModel sends the token stored here as its Bearer value.
 */
package com.payment.sukhampay.app

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored values; an unset key reads as "".
 */
object AppPref {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
    }

    fun getValue(key: String): String = prefs.getString(key, "") ?: ""

    fun setValue(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getToken(): String = getValue(ApiKeys.TOKEN_KEY)

    fun setToken(token: String) = setValue(ApiKeys.TOKEN_KEY, token)
}
