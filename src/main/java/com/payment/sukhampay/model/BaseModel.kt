package com.payment.sukhampay.model

/**
 * A label and its text; receipt rows travel as a JSON array of these (keys status and message).
 */
data class BaseModel(
    val status: String,
    val message: String = ""
)
