/*
 * Declares an empty class with no members or constructor parameters.
 */
package payment.app.courier.model.response.tracklist

class TrackListData
