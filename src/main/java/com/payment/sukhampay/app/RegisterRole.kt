package com.payment.sukhampay.app

import com.google.gson.annotations.SerializedName

/**
 * Describes the role nested inside a registered user. Gson fills each field from its
 * SerializedName key, so snake_case JSON keys such as created_at map onto camelCase properties.
 */
data class RegisterRole(
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("scheme")
    val scheme: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("pserial")
    val pserial: Int?
)
