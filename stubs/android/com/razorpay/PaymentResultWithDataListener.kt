package com.razorpay

/** Stand-in for Razorpay's result listener with payment data (see Checkout). */
interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?)
    fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?)
}
