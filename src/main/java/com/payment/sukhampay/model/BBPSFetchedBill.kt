/*
 * A fetched bill; every field is optional text, and Gson matches the property names as written.
 */
package com.payment.sukhampay.model

data class BBPSFetchedBill(
    val billDate: String? = null,
    val billNumber: String? = null,
    val customerName: String? = null,
    val billPeriod: String? = null,
    val dueDate: String? = null,
    val amount: String? = null,
    val billId: String? = null,
    val refId: String? = null,
    val billerId: String? = null
)
