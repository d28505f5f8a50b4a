/*
 * Holds a user's active plan record.
 */
package com.payment.sukhampay.model.getbalance

/**
 * Property names match the snake_case JSON keys directly, and all values, including amount and
 * dates, are non-null Strings.
 */
data class ActivePlanModel(
    val id: String,
    val user_id: String,
    val plan_id: String,
    val start_date: String,
    val end_date: String,
    val txnid: String,
    val amount: String,
    val utr: String,
    val created_at: String,
    val updated_at: String
)
