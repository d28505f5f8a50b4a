/*
 * Turns a view into a PDF file without a PDF library. build snapshots the view, and pdfOf writes
 * the page, image and content objects and the cross-reference table byte by byte. The file is
 * saved and then, if asked, opened. The listener hears start first, finish once the file is
 * written, and failure whenever a step throws.
 */
package com.payment.sukhampay.util.XMLtoPDF

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.FileProvider
import com.payment.sukhampay.util.snapshot
import com.payment.sukhampay.util.XMLtoPDF.model.FailureResponse
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.DeflaterOutputStream

/**
 * Writes a view, as it shows now, to a one-page PDF under the app's files, in the named folder,
 * then runs the chosen action on it. The page holds the view drawn as an image.
 */
object PdfGenerator {
    /**
     * NONE only writes the file; OPEN also starts a viewer for it.
     */
    enum class ActionAfterPDFGeneration { NONE, OPEN }

    fun getBuilder() = Builder()

    class Builder {
        // build without setContext or fromView ends in onFailure, since the lateinit access throws
        // inside the try.
        private lateinit var context: Context
        private lateinit var view: View
        private var fileName = "document"
        // With the folder left empty, document.pdf is written straight into filesDir.
        private var folder = ""
        private var action = ActionAfterPDFGeneration.NONE

        fun setContext(context: Context) = apply { this.context = context }
        // Returns the builder unchanged and sets nothing.
        fun fromViewSource() = this
        fun fromView(view: View) = apply { this.view = view }
        fun setFileName(fileName: String) = apply { this.fileName = fileName }
        fun setFolderNameOrPath(folder: String) = apply { this.folder = folder }
        fun actionAfterPDFGeneration(action: ActionAfterPDFGeneration) = apply { this.action = action }

        fun build(listener: PdfGeneratorListener) {
            listener.onStartPDFGeneration()
            try {
                val bitmap = view.snapshot()
                // mkdirs creates any missing folders, and writeBytes overwrites a file of the same
                // name.
                val file = File(File(context.filesDir, folder).apply { mkdirs() }, "$fileName.pdf")
                file.writeBytes(pdfOf(bitmap))
                // onFinish runs before the open step, so a failure to start a viewer reaches
                // onFailure after onFinish has already fired.
                listener.onFinishPDFGeneration()
                if (action == ActionAfterPDFGeneration.OPEN) {
                    // The authority is the package name plus .provider, the same form ViewSnapUtil
                    // uses.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    )
                }
            } catch (e: Exception) {
                // An exception without a message is reported with the fixed text.
                listener.onFailure(FailureResponse(e.message ?: "PDF generation failed"))
            }
        }

        /** A PDF of one page the size of the bitmap, showing it as a compressed RGB image. */
        private fun pdfOf(bitmap: Bitmap): ByteArray {
            val w = bitmap.width
            val h = bitmap.height
            // getPixels fills one ARGB int per pixel, row by row from the top; a 200 by 100 view
            // gives 20000 ints.
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val image = ByteArrayOutputStream().also { bytes ->
                DeflaterOutputStream(bytes).use { out ->
                    for (p in pixels) { out.write(p shr 16); out.write(p shr 8); out.write(p) }
                }
            }.toByteArray()
            // The matrix stretches the unit-square image to w by h points, which fills the page;
            // PDF draws an image's first row at the top, so the picture needs no flip.
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            // Object numbers follow list order, from 1 to 5, and the references 2 0 R, 3 0 R, 4 0
            // R and 5 0 R depend on that order.
            val objects = listOf(
                "<</Type/Catalog/Pages 2 0 R>>".toByteArray(),
                "<</Type/Pages/Kids[3 0 R]/Count 1>>".toByteArray(),
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 $w $h]/Resources<</XObject<</Im0 4 0 R>>>>/Contents 5 0 R>>".toByteArray(),
                stream("/Type/XObject/Subtype/Image/Width $w/Height $h/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/FlateDecode", image),
                stream("", content),
            )
            val pdf = ByteArrayOutputStream()
            // The header is 9 bytes, so object 1 starts at offset 9, which is written as
            // 0000000009.
            pdf.write("%PDF-1.4\n".toByteArray())
            // Each offset is taken before the "n 0 obj" line, because the cross-reference table
            // must point at that line.
            val offsets = objects.mapIndexed { i, body ->
                pdf.size().also { pdf.write("${i + 1} 0 obj\n".toByteArray()); pdf.write(body); pdf.write("\nendobj\n".toByteArray()) }
            }
            val xref = pdf.size()
            // With five objects the section reads "0 6"; entry 0 is the standard free entry that
            // heads the table.
            pdf.write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n".toByteArray())
            // Each entry is exactly 20 bytes, a 10-digit offset, a 5-digit generation and n, as
            // the format requires.
            offsets.forEach { pdf.write(String.format("%010d 00000 n \n", it).toByteArray()) }
            // Size counts entry 0 as well, so it is 6; startxref gives the byte offset of the xref
            // line.
            pdf.write("trailer\n<</Size ${objects.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n".toByteArray())
            return pdf.toByteArray()
        }

        // Length counts only the data, not the newline before endstream.
        private fun stream(dictionary: String, data: ByteArray) =
            "<<$dictionary/Length ${data.size}>>\nstream\n".toByteArray() + data + "\nendstream".toByteArray()
    }
}
