/*
 * Holds a transaction reply read from JSON through Gson, with the txnid key filling txnId.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are mutable and default to empty strings rather than null.
 */
data class TxnMessage(
    @SerializedName("statuscode") var statuscode: String = "",
    @SerializedName("txnStatus") var txnStatus: String = "",
    @SerializedName("description") var description: String = "",
    @SerializedName("message") var message: String = "",
    @SerializedName("txnid") var txnId: String = ""
)
