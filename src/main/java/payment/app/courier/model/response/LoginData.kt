/*
 * Carries the login result: registration flags, mobile, reference number, a token with its type
 * and expiry string, and a nested UserData, all nullable.
 */
package payment.app.courier.model.response

data class LoginData(
    val ref_no: String?,
    val is_register: Boolean?,
    val mobile: String?,
    val accessToken: String?,
    val tokenType: String?,
    val user: UserData?,
    val is_register_success: Boolean?,
    val expires_at: String?
)
