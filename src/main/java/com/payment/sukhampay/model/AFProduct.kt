/*
 * An affiliate product's name and its price as text, read by Gson.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class AFProduct(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("price")
    val price: String? = null
)
