/*
 * One row of the recharge report, as Gson reads it. Every field is optional text, so a missing key
 * leaves that field null instead of failing the parse.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * Only createdAt differs from its key, created_at; providername keeps its lower-case key name.
 */
data class RechargeReportModel(
    @SerializedName("number")
    val number: String? = null,
    @SerializedName("txnid")
    val txnid: String? = null,
    @SerializedName("refno")
    val refno: String? = null,
    @SerializedName("product")
    val product: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("providerId")
    val providerId: String? = null,
    @SerializedName("providername")
    val providername: String? = null
)
