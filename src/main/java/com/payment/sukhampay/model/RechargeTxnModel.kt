/*
 * Holds one recharge transaction that Gson builds from JSON; every property is nullable and
 * defaults to null, so a key missing from the response leaves that property null instead of
 * failing.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * The generic JSON keys "option4" and "option2" are read into paymentMethod and rechargePlan, and
 * "created_at" stays an unparsed string.
 */
data class RechargeTxnModel(

    @SerializedName("txnid")
    val txnid: String?=null,

    @SerializedName("description")
    val description: String?=null,

    @SerializedName("status")
    val status: String?=null,

    @SerializedName("amount")
    val amount: Int?=null,

    @SerializedName("username")
    val username: String?=null,

    @SerializedName("option4")
    val paymentMethod: String?=null,

    @SerializedName("option2")
    val rechargePlan: String?=null,

    @SerializedName("mobile")
    val mobile: String?=null,

    @SerializedName("providername")
    val providerName: String?=null,

    @SerializedName("created_at")
    val createdAt: String?=null

)
