package com.payment.sukhampay.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import java.io.File

/**
 * The view as it shows now, drawn on white.
 */
fun View.snapshot(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
    val canvas = Canvas(it)
    canvas.drawColor(Color.WHITE)
    draw(canvas)
}

/**
 * Draws a view, as it shows now, into a PNG in the cache and hands on its content Uri.
 */
class ViewSnapUtil(private val onImageUri: (Uri) -> Unit) {

    fun getViewUri(view: View, activity: Activity) {
        val bitmap = view.snapshot()
        val file = File(activity.cacheDir, "snap_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        onImageUri(FileProvider.getUriForFile(activity, "${activity.packageName}.provider", file))
    }
}
