package com.payment.sukhampay.model

/**
 * One biller parameter and the value entered for it; Gson turns the list into the fetch request's
 * tags.
 */
data class BBPSValueModel(
    val name: String?,
    val isDropdown: Boolean = false,
    val dropdownValues: List<String> = listOf(),
    val minLength: Int = 0,
    val maxLength: Int = 0,
    var value: String = ""
)
