/*
 * Collects the values needed to start a transaction, all as nullable strings, including amount.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName matches its property name, so Gson's JSON keys stay fixed if a property is
 * renamed.
 */
data class MatmInitModel(
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("clientRefId")
    val clientRefId: String? = null,
    @SerializedName("appId")
    val appId: String? = null,
    @SerializedName("appSecret")
    val appSecret: String? = null,
    @SerializedName("txnType")
    val txnType: String? = null,
    @SerializedName("merchantCode")
    val merchantCode: String? = null,
    @SerializedName("mobileNo")
    val mobileNo: String? = null,

)
