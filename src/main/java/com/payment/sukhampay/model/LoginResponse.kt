/*
 * Wraps a login reply: the three status strings are required, while data may be null.
 */
package com.payment.sukhampay.model

data class LoginResponse(
    val statusCode: String,
    val message: String,
    val status: String,
    val data: LoginData?
)
