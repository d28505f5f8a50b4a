/*
 * An empty class with no fields or members.
 */
package com.payment.sukhampay.ui.report.mode

class DmtTransactionModel
