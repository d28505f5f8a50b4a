/*
 * Declares a class with no fields and no constructor parameters.
 */
package payment.app.courier.model.request.geturl

class GetCourierUrlRequest
