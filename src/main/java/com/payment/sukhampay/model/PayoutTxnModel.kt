/*
 * Carries a payout transaction result parsed by Gson, with each field a nullable String left null
 * when its key is absent.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class PayoutTxnModel(
    @SerializedName("txnStatus")
    val txnStatus: String? = null,

    @SerializedName("remark")
    val remark: String? = null,

    @SerializedName("payid")
    val payid: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("rrn")
    val rrn: String? = null
)
