package com.razorpay

/** Stand-in for Razorpay's result listener (see Checkout). */
interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentId: String?)
    fun onPaymentError(code: Int, response: String?)
}
