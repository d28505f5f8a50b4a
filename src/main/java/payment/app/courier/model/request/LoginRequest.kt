package payment.app.courier.model.request

/**
 * Gson leaves a null otp out, so sending the OTP and verifying it differ only by that key.
 */
data class LoginRequest(
    val mobile: String,
    val otp: String? = null
)
