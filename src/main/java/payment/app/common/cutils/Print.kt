/*
 * Writes debug messages to Logcat, all under the tag Print.
 */
package payment.app.common.cutils

import android.util.Log

object Print {
    fun log(msg: String) {
        Log.d("Print", msg)
    }
}
