/*
 * Declares a class with no properties and no constructor parameters.
 */
package payment.app.courier.model.response.ratelist

class CourierRateListData
