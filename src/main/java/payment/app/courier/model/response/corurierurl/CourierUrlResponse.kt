/*
 * Declares an empty class with no fields or constructor arguments.
 */
package payment.app.courier.model.response.corurierurl

class CourierUrlResponse
