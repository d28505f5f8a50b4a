/*
 * Hooks that build calls; each one does nothing unless a subclass overrides it.
 */
package com.payment.sukhampay.util.XMLtoPDF

import com.payment.sukhampay.util.XMLtoPDF.model.FailureResponse

abstract class PdfGeneratorListener {
    open fun onFailure(failureResponse: FailureResponse) {}
    open fun onStartPDFGeneration() {}
    open fun onFinishPDFGeneration() {}
}
