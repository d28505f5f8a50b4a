package com.payment.sukhampay

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] is true; work from other threads (HTTP, Lottie, Room) posts results to it. */
fun idleMainLooperUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out after $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The root of the layout the activity set as its content, for binding it again in a test. */
fun android.app.Activity.contentView(): android.view.View =
    findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)

/** The message of the alert dialog on screen, if one shows. */
fun shownDialogMessage(): String? = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
    ?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()
