/*
 * Wraps a BBPS transaction reply: status fields, a message and nested payment data.
 */
package unnamed

data class BBPSTxnResponse(
    val data: BBPSTxnData? = null,
    val message: String? = null,
    val statusCode: String? = null,
    val status: String? = null
)
