/*
 * Declares a class with no members and no constructor parameters.
 */
package payment.app.courier.model.request.tracklist

class TrackStatusRequest
