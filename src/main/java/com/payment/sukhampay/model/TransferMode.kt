/*
 * Maps a transfer mode's name, id and status from JSON; each field is nullable and defaults to
 * null.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class TransferMode(
    @SerializedName("name")
    val name:String?=null,
    @SerializedName("id")
    val id:Int?=null,
    @SerializedName("status")
    val status:String?=null
)
