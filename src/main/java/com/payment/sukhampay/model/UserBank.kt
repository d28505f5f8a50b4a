/*
 * Holds a user's bank account record, with every value, including ids and timestamps, kept as a
 * nullable String.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, so an instance can be built with all fields left null.
 */
data class UserBank(
    // These annotations map each property to the corresponding key in the JSON
    @SerializedName("account_number")
    val accountNumber: String? = null,

    @SerializedName("updated_at")
    val updatedAt: String? = null,

    @SerializedName("user_id")
    val userId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("bank_name")
    val bankName: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("ifsc")
    val ifsc: String? = null,

    @SerializedName("status")
    val status: String? = null
)
