/*
 * Holds a nullable list of banner strings and a nullable list of Service entries.
 */
package payment.app.courier.model.response

data class HomeData(
    val banners: List<String>?,
    val services: List<Service>?
)
