package com.payment.sukhampay.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * customParamResp is a string holding a JSON array of the biller's parameters; type is the bill
 * type the biller was listed under.
 */
@Entity(tableName = "bbps_provider")
data class BBPSProviderModel(
    @PrimaryKey
    @SerializedName("bbpsId")
    val bbpsId: String,
    @SerializedName("billerName")
    val billerName: String? = null,
    @SerializedName("logo")
    val logo: String? = null,
    @SerializedName("customParamResp")
    val customParamResp: String? = null,
    @SerializedName("type")
    val type: String? = null
)
