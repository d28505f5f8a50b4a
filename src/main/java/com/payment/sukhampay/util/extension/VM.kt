package com.payment.sukhampay.util.extension

import android.content.Context
import android.widget.EditText
import android.widget.Toast

/**
 * A form field and the label its message names.
 */
class VM(val editText: EditText, val label: String) {
    companion object {
        /**
         * Stops at the first blank field and shows its message.
         */
        fun isValidUtil(items: List<VM>, context: Context): Boolean {
            val blank = items.firstOrNull { getString(it.editText).isEmpty() } ?: return true
            Toast.makeText(context, "Please enter ${blank.label}", Toast.LENGTH_SHORT).show()
            return false
        }

        fun isValidMobileNumber(mobile: String) = Regex("[6-9][0-9]{9}").matches(mobile)
    }
}
