/*
 * Holds one bill transaction's ids, amount, status, mobile and names; each field is nullable and
 * defaults to null, so any subset may be set.
 */
package com.payment.sukhampay.model

data class UpdateBillData(
    val txnid:String? = null,
    val amount:Double? = null,
    val status:String? = null,
    val mobile:String? = null,
    val providername:String? = null,
    val created_at:String? = null,
    val pgtxnid:String? = null,
    val pgpayid:String? = null,
    val customer:String? = null,
    val username:String? = null,
)
