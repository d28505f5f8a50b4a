/*
 * Wraps a status and a message string around an optional HomeData payload; every field may be
 * null.
 */
package payment.app.courier.model.response

data class HomeResponse(
    val status: String?,
    val message: String?,
    val data: HomeData?
)
