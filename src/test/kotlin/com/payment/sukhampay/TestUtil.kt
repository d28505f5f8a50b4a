package com.payment.sukhampay

import android.os.Looper
import com.payment.sukhampay.ui.reciept.TransactionReceipt
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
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

/** The first RecyclerView in the dialog on screen, once it shows a row. */
fun shownDialogList(): androidx.recyclerview.widget.RecyclerView {
    var list: androidx.recyclerview.widget.RecyclerView? = null
    idleMainLooperUntil {
        val root = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        list = root?.let { firstRecycler(it) }
        list?.findViewHolderForAdapterPosition(0) != null
    }
    return list!!
}

private fun firstRecycler(view: android.view.View): androidx.recyclerview.widget.RecyclerView? = when (view) {
    is androidx.recyclerview.widget.RecyclerView -> view
    is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstRecycler(view.getChildAt(it)) }
    else -> null
}

/** Waits for the screen to close on a success receipt for [amount], then opens that receipt. */
fun assertOpensSuccessReceipt(activity: android.app.Activity, amount: String) {
    idleMainLooperUntil { activity.isFinishing }
    val receipt = shadowOf(activity).nextStartedActivity
    assertEquals(TransactionReceipt::class.java.name, receipt.component?.className)
    assertEquals("success", receipt.getStringExtra("status"))
    assertEquals(amount, receipt.getStringExtra("amount"))
    Robolectric.buildActivity(TransactionReceipt::class.java, receipt).setup()
}
