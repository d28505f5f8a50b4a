/*
 * Holds a user record whose id is required while name, email and mobile may be null.
 */
package com.payment.sukhampay.model

data class User(
    val id: Int,
    val name: String?,
    val email: String?,
    val mobile: String?,

    )
