/*
 * Login request body: mobile is required, while otp is optional and null by default.
 */
package com.payment.sukhampay.model

data class LoginRequest(
    val mobile: String,
    val otp: String? = null,
)
