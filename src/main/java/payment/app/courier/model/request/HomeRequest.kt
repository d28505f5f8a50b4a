/*
 * Request body that holds a single Meta with app and location details.
 */
package payment.app.courier.model.request

data class HomeRequest(val meta: Meta)
