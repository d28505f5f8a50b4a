/*
 * Holds an id, a name and an icon string; unlike the other response models, no field is nullable.
 */
package payment.app.courier.model.response

data class Service(
    val id: Int,
    val name: String,
    val icon: String
)
