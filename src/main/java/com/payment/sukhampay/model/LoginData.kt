/*
 * Carries login result fields; only is_register lacks a default, so every construction must supply
 * it.
 */
package com.payment.sukhampay.model

data class LoginData(
    val accessToken : String? = null,
    val tokenType : String? = null,
    val user : User? = null,
    val is_register: Boolean,
    val expires_at : String? = null,
    val ref_no : String? = null,
    val mobile : String? = null
)
