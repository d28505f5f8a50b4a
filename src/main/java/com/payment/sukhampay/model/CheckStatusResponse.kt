/*
 * A transaction status reply; message stays null until set.
 */
package com.payment.sukhampay.model

class CheckStatusResponse {
    var statusCode: String = ""
    var status: String = ""
    var message: TxnMessage? = null
}
