/*
 * Gson maps the JSON service and sliders arrays onto these lists. Both lists default to null, and
 * their items may be null.
 */
package com.payment.sukhampay.app

import com.google.gson.annotations.SerializedName
import com.payment.sukhampay.model.ServiceModel
import com.payment.sukhampay.model.SliderModel

data class HomeDataResponse(
    @SerializedName("service")
    val service: List<ServiceModel?>? = null,
    @SerializedName("sliders")
    val sliders: List<SliderModel?>? = null
)
