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
 * Draws a view, as it shows now, into a PNG in the cache and hands on its content Uri.
 */
class ViewSnapUtil(private val onImageUri: (Uri) -> Unit) {

    fun getViewUri(view: View, activity: Activity) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        val file = File(activity.cacheDir, "snap_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        onImageUri(FileProvider.getUriForFile(activity, "${activity.packageName}.provider", file))
    }
}
