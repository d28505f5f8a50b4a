/*
 * Groups one date's time slots with the currently selected time, which is empty by default.
 */
package com.payment.sukhampay.model

data class ParentBookingSlot(
    val slotDate : String = "",
    val slotTimeList : List<BookingSlot>? = null,
    var selectedTime: String = ""

)
