package com.payment.sukhampay.util.XMLtoPDF

import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.view.View
import androidx.core.content.FileProvider
import com.payment.sukhampay.util.XMLtoPDF.model.FailureResponse
import java.io.File

/**
 * Writes a view, as it shows now, to a one-page PDF under the app's files, in the named folder,
 * then runs the chosen action on it.
 */
object PdfGenerator {
    enum class ActionAfterPDFGeneration { NONE, OPEN }

    fun getBuilder() = Builder()

    class Builder {
        private lateinit var context: Context
        private lateinit var view: View
        private var fileName = "document"
        private var folder = ""
        private var action = ActionAfterPDFGeneration.NONE

        fun setContext(context: Context) = apply { this.context = context }
        fun fromViewSource() = this
        fun fromView(view: View) = apply { this.view = view }
        fun setFileName(fileName: String) = apply { this.fileName = fileName }
        fun setFolderNameOrPath(folder: String) = apply { this.folder = folder }
        fun actionAfterPDFGeneration(action: ActionAfterPDFGeneration) = apply { this.action = action }

        fun build(listener: PdfGeneratorListener) {
            listener.onStartPDFGeneration()
            try {
                val document = PdfDocument()
                val page = document.startPage(PdfDocument.PageInfo.Builder(view.width, view.height, 1).create())
                view.draw(page.canvas)
                document.finishPage(page)
                val file = File(File(context.filesDir, folder).apply { mkdirs() }, "$fileName.pdf")
                file.outputStream().use { document.writeTo(it) }
                document.close()
                listener.onFinishPDFGeneration()
                if (action == ActionAfterPDFGeneration.OPEN) {
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    )
                }
            } catch (e: Exception) {
                listener.onFailure(FailureResponse(e.message ?: "PDF generation failed"))
            }
        }
    }
}
