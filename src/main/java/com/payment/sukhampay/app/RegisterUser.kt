package com.payment.sukhampay.app

import com.google.gson.annotations.SerializedName

/**
 * Holds the user object inside RegisterData, including its nested RegisterRole. The mobile and
 * otpresend fields are typed as Long rather than String, so a non-numeric JSON value there makes
 * Gson parsing fail.
 */
data class RegisterUser(
    @SerializedName("role")
    val role: RegisterRole?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("role_id")
    val roleId: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("mobile")
    val mobile: Long?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("otpverify")
    val otpVerify: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("otpresend")
    val otpResend: Long?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("parents")
    val parents: String?
)
