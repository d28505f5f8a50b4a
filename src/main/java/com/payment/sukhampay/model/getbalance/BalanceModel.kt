/*
 * Holds the wallet balances and merchant details returned when the balance is fetched.
 */
package com.payment.sukhampay.model.getbalance

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName repeats its property name, so renaming a property keeps its JSON key. Only
 * outletid is optional, and ccWallet is a String unlike the other wallets.
 */
data class BalanceModel(
    @SerializedName("aepsBalance")
    val aepsBalance: Double,

    @SerializedName("aepsMerchantCode")
    val aepsMerchantCode: String,

    @SerializedName("ccWallet")
    val ccWallet: String,

    @SerializedName("commissionWallet")
    val commissionWallet: Double,

    @SerializedName("lat")
    val lat: Double,

    @SerializedName("lon")
    val lon: Double,

    @SerializedName("mainWallet")
    val mainWallet: Double,

    @SerializedName("rewardWallet")
    val rewardWallet: Double,

    @SerializedName("outletid")
    val outletid: String?= null
)
