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
