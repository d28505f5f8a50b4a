/*
 * Writes a message to the debug log under the tag Print.
 */
package com.payment.sukhampay.util

import android.util.Log

object Print {
    fun P(msg: String) {
        Log.d("Print", msg)
    }
}
