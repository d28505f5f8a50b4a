/*
 * Mutable holder for a slider item's title and image URL, both with default values.
 */
package com.payment.sukhampay.model

data class ImageSliderModel(
    var title: String? = "Leg Curry Cut",
    var imageUrl: String? = ""
)
