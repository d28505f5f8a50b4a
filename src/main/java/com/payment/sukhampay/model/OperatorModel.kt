/*
 * Holds an operator's name, logo, type and id as nullable strings read through Gson.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "id" maps to operatorId, while the other keys match their property names.
 */
data class OperatorModel(
        @SerializedName("name") val name: String? = null,
        @SerializedName("logo") val logo: String? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("id") val operatorId: String? = null,
)
