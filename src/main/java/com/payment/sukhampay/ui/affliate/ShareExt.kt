/*
 * The read-permission flag lets the app the user picks open a content Uri, such as the one
 * ViewSnapUtil hands on; the type is always image/png.
 */
package com.payment.sukhampay.ui.affliate

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Offers the image through the system chooser.
 */
fun otherShareApps(context: Context, title: String, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, title))
}
