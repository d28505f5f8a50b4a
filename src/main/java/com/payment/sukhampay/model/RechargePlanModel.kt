/*
 * Describes one recharge plan that Gson reads from JSON whose key names can differ between
 * responses.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class RechargePlanModel(
    @SerializedName("amount", alternate = ["cost"])
    val amount: String? = null,

    @SerializedName("shortDesc", alternate = ["channels_list_simple"])
    val shortDesc: String? = null,

    @SerializedName("validity")
    val validity: String? = null,

    @SerializedName("circleId")
    val circleId: String? = null,

    @SerializedName("operatorId")
    val operatorId: String? = null,

    @SerializedName("rechargeType")
    val rechargeType: String? = null,

    @SerializedName("longDesc", alternate = ["plan_name"])
    val longDesc: String? = null,

    @SerializedName("channels_list_detail")
    val channelsListDetail: Any? = null,

    @SerializedName("updatedAt")
    val updatedAt: String? = null
)
