/*
 * Activity that only forwards onCreate to its superclass and sets no layout.
 */
package com.payment.sukhampay.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class IntroSliderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
