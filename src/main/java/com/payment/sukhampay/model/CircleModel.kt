/*
 * A circle's id and name; circleBottomSheetExt lists circles by name.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

data class CircleModel(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null
)
