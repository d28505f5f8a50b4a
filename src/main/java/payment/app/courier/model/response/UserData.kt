/*
 * Describes a user by id, name, email, mobile, role_id and kyc string, each of which may be null.
 */
package payment.app.courier.model.response

data class UserData(
    val id: Int?,
    val name: String?,
    val email: String?,
    val mobile: String?,
    val role_id: Int?,
    val kyc: String?
)
