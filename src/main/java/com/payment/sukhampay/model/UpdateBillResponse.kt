/*
 * Response body for a bill update, where every field is nullable and defaults to null.
 */
package com.payment.sukhampay.model

data class UpdateBillResponse(
    val data: UpdateBillData? = null,
    val message: String? = null,
    val statusCode: String? = null,
    val status: String? = null
)
