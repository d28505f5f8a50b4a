/*
 * Declares a generic class with one type parameter and no body.
 */
package payment.app.common.cmodel

class BaseResponse<T>
