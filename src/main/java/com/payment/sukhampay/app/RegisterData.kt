/*
 * Carries the register reply's data object: the token fields plus the user. Each field is
 * nullable, so a missing key stays null.
 */
package com.payment.sukhampay.app

import com.google.gson.annotations.SerializedName

data class RegisterData(
    @SerializedName("expires_at")
    val expiresAt: String?,
    @SerializedName("accessToken")
    val accessToken: String?,
    @SerializedName("tokenType")
    val tokenType: String?,
    @SerializedName("user")
    val user: RegisterUser?
)
