package com.razorpay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

/**
 * Stand-in for Razorpay's checkout, which needs Razorpay's servers: it takes no payment. Like the
 * real one it answers later, through the listener the activity implements, and it answers unpaid
 * (onPaymentError) unless a test has called answerPaid(true).
 */
class Checkout {
    private var keyId = ""

    fun setKeyID(key: String) {
        keyId = key
    }

    fun open(activity: Activity, options: JSONObject) {
        lastOptions = options
        val orderId = options.optString("order_id")
        Handler(Looper.getMainLooper()).post {
            if (paid && keyId.isNotEmpty()) {
                val paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").take(14)
                val data = JSONObject().put("razorpay_payment_id", paymentId).put("razorpay_order_id", orderId)
                when (activity) {
                    is PaymentResultWithDataListener -> activity.onPaymentSuccess(paymentId, PaymentData(data))
                    is PaymentResultListener -> activity.onPaymentSuccess(paymentId)
                }
            } else {
                val reason = "Payment cancelled"
                when (activity) {
                    is PaymentResultWithDataListener -> activity.onPaymentError(PAYMENT_CANCELED, reason, PaymentData(JSONObject()))
                    is PaymentResultListener -> activity.onPaymentError(PAYMENT_CANCELED, reason)
                }
            }
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0
        private var paid = false

        /** For tests: the options of the last checkout opened. */
        var lastOptions: JSONObject? = null
            private set

        /** For tests: whether the checkouts opened from now on answer paid. */
        fun answerPaid(paid: Boolean) {
            this.paid = paid
        }
    }
}
