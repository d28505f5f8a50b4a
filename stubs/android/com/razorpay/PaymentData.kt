package com.razorpay

import org.json.JSONObject

/** Stand-in for Razorpay's payment data: the payment's fields as JSON. */
class PaymentData(val data: JSONObject)
