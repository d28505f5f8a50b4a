/*
 * The top-level register reply. Both statusCode and status arrive as strings, and data is null
 * when the key is absent.
 */
package com.payment.sukhampay.app

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("data")
    val data: RegisterData?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("statusCode")
    val statusCode: String?,
    @SerializedName("status")
    val status: String?
)
