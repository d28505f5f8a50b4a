/*
 * Holds app version, platform and coordinates, each kept as a string.
 */
package payment.app.courier.model.request

data class Meta(
    val app_version: String,
    val platform: String,
    val latitude: String,
    val longitude: String
)
