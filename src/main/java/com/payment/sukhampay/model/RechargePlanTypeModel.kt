/*
 * Holds one recharge plan type as parsed by Gson: a rechargeTypeId with its rechargeType label.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class RechargePlanTypeModel(

    @SerializedName("rechargeTypeId")
    val rechargeTypeId: String? = null,

    @SerializedName("rechargeType")
    val rechargeType: String? = null
)
