/*
 * Holds the payment details of a BBPS transaction, and each field is nullable and defaults to
 * null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Gson fills clientRefId from the JSON key clint_ref_id and razorpayKey from key.
 */
data class BBPSTxnData(
    val amount: String? = null,
    @SerializedName("clint_ref_id")
    val clientRefId: String? = null,
    val mobile: String? = null,
    val name: String? = null,
    val remark: String? = null,
    val email: String? = null,
    @SerializedName("key")
    val razorpayKey: String? = null,
    val token: String? = null
)
