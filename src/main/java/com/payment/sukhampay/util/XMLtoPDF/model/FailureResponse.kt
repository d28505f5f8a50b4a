/*
 * The message PdfGenerator passes to onFailure when a step throws.
 */
package com.payment.sukhampay.util.XMLtoPDF.model

data class FailureResponse(val errorMessage: String)
