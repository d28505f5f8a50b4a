/*
 * Wraps status code, status and message strings around an optional LoginData payload; every field
 * may be null.
 */
package payment.app.courier.model.response

data class LoginResponse(
    val statusCode: String?,
    val message: String?,
    val status: String?,
    val data: LoginData?
)
