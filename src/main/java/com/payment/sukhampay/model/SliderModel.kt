/*
 * Maps one slider entry from JSON with Gson, reading the img_url key into imgUrl; all four fields
 * are non-null.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class SliderModel(
    @SerializedName("id")
    val id: Int,

    @SerializedName("img_url")
    val imgUrl: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("status")
    val status: String
)
