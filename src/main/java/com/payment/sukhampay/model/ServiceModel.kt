/*
 * Holds one service entry read from JSON through Gson's SerializedName keys; subService nests more
 * ServiceModel entries, so services can form a tree of any depth.
 */
package com.payment.sukhampay.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor; serviceName is the only
 * non-null field, defaulting to an empty string.
 */
data class ServiceModel(

    @SerializedName("subService")
    val subService: MutableList<ServiceModel>? = null,

    @SerializedName("redirectUrl")
    val redirectUrl: String? = null,

    @SerializedName("isDefaultIcon")
    val isDefaultIcon: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("serviceRemark")
    val serviceRemark: String? = null,

    @SerializedName("iconUrl")
    val iconUrl: String? = null,

    @SerializedName("serviceName")
    val serviceName: String = "",

    @SerializedName("isActive")
    val isActive: String? = null,

    @SerializedName("serviceSlug")
    val serviceSlug: String? = null,
)
