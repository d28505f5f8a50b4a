/*
 * Declares an empty class with no properties or constructor parameters.
 */
package payment.app.courier.model.request.ratelist

class GetRateListRequest
