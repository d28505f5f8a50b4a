/*
 * Starts the receipt screen with extras for status, type, amount, message, transaction id, sound
 * flag and two detail rows, then checks what it shows and does. The check-status button is shown
 * for a pending recharge or an initiated DTH, but not for a pending bill payment. A press is
 * followed to the status endpoint and back into the headline. Share and PDF are followed through
 * the intents the screen starts, and read opens the files their FileProvider Uris point to.
 */
package com.payment.sukhampay.ui.reciept

import android.content.Intent
import android.net.Uri
import android.view.View
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.contentView
import com.payment.sukhampay.databinding.ActivityTxnRecieptBinding
import com.payment.sukhampay.idleMainLooperUntil
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.ui.MainActivity
import com.payment.sukhampay.util.extension.toArrayString
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TransactionReceiptTest : BackendTest() {

    private fun open(
        status: String, txnType: String = "recharge", amount: String = "199.00", message: String = "",
        txnId: String = "RC100001", isSound: String? = "NO",
    ): Pair<TransactionReceipt, ActivityTxnRecieptBinding> {
        // toArrayString turns the rows into the response extra; the first test counts two items in
        // the transaction list.
        val rows = listOf(BaseModel("Mobile No", "9000000002"), BaseModel("Product", "mobile"))
        val intent = Intent(RuntimeEnvironment.getApplication(), TransactionReceipt::class.java)
            .putExtra("status", status).putExtra("txnType", txnType).putExtra("logo", "BANK")
            .putExtra("txnId", txnId).putExtra("isSound", isSound).putExtra("amount", amount)
            .putExtra("message", message).putExtra("response", rows.toArrayString())
        val receipt = Robolectric.buildActivity(TransactionReceipt::class.java, intent).setup().get()
        return receipt to ActivityTxnRecieptBinding.bind(receipt.contentView())
    }

    /** The file behind a Uri of the app's FileProvider (shared: the cache, files: the files folder). */
    private fun read(uri: Uri): ByteArray {
        val app = RuntimeEnvironment.getApplication()
        // The first path segment chooses the root, and any segment other than shared means
        // filesDir. The rest is the path under that root, so shared/a/b.png reads
        // cacheDir/a/b.png.
        val root = if (uri.pathSegments[0] == "shared") app.cacheDir else app.filesDir
        return File(root, uri.pathSegments.drop(1).joinToString("/")).readBytes()
    }

    @Test
    fun pendingRechargeTurnsSuccessfulOnCheckStatus() {
        val token = signIn()
        // A recharge is initiated first, so the receipt carries a real txnid for the status
        // request.
        val order = JSONObject().put("provider_id", "2").put("circle", "2").put("type", "mobile")
            .put("amount", "199").put("number", "9000000002").put("plan", "2GB/day")
        val txnId = post("api/v1/recharge/ini", order, token).getJSONObject("data").getString("txnid")

        val (_, binding) = open("pending", message = "Awaiting payment", txnId = txnId)
        assertEquals(View.VISIBLE, binding.btnCheckStatus.visibility)
        assertEquals("\u20b9 199.00", binding.tvTopAmount.text.toString())
        assertEquals("Awaiting payment", binding.tvMsg.text.toString())
        assertEquals(2, binding.rvTransaction.adapter?.itemCount)

        // Two quick presses must send only one status request. The sleep lets a second request
        // arrive before the count, and the button stays while the order is still pending.
        binding.btnCheckStatus.performClick()
        binding.btnCheckStatus.performClick()
        idleMainLooperUntil { backend.requests.contains("POST /api/v1/billpayment/status") }
        Thread.sleep(200)
        assertEquals(1, backend.requests.count { it == "POST /api/v1/billpayment/status" })
        assertEquals(View.VISIBLE, binding.btnCheckStatus.visibility)

        // After the order is marked paid through recharge/update, a further press turns the
        // headline to Transaction Successful and hides the button.
        post("api/v1/recharge/update", JSONObject().put("razorpay_order_id", txnId).put("razorpay_payment_id", "pay_9"), token)
        Thread.sleep(1000)
        binding.btnCheckStatus.performClick()
        idleMainLooperUntil { binding.tvMsg.text.toString() == "Transaction Successful" }
        assertEquals(View.GONE, binding.btnCheckStatus.visibility)
    }

    @Test
    fun statusDecidesHeadlineCheckStatusAndAmount() {
        // A pending billpay hides the button and shows the default Transaction Pending. An
        // initiated dth shows the button.
        open("pending", txnType = "billpay").second.let {
            assertEquals(View.GONE, it.btnCheckStatus.visibility)
            assertEquals("Transaction Pending", it.tvMsg.text.toString())
        }
        open("initiated", txnType = "dth").second.let { assertEquals(View.VISIBLE, it.btnCheckStatus.visibility) }
        // With success, amount NA hides the top amount, and the headline is Transaction Successful
        // rather than the message given. A null isSound is accepted.
        open("success", amount = "NA", message = "Recharge done", isSound = null).second.let {
            assertEquals(View.GONE, it.tvTopAmount.visibility)
            assertEquals("Transaction Successful", it.tvMsg.text.toString())
            assertEquals(View.GONE, it.btnCheckStatus.visibility)
        }
        // With an empty message, failed shows Transaction Failed, while refunded shows the message
        // it was given.
        open("failed").second.let { assertEquals("Transaction Failed", it.tvMsg.text.toString()) }
        open("refunded", message = "Operator down").second.let { assertEquals("Operator down", it.tvMsg.text.toString()) }
    }

    @Test
    fun shareGivesPngPdfOpensPdfAndCloseGoesHome() {
        val (receipt, binding) = open("success")
        // Share starts a chooser wrapping ACTION_SEND whose stream is a PNG. Bytes 1 to 3 of a PNG
        // file spell PNG.
        binding.btnShare.performClick()
        val chooser = shadowOf(receipt).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val png = read(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)
        assertEquals("PNG", String(png, 1, 3))

        // PDF starts ACTION_VIEW on an application/pdf Uri whose file begins with %PDF.
        binding.btnPdf.performClick()
        val view = shadowOf(receipt).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(String(read(view.data!!), 0, 5).startsWith("%PDF"))

        // Close starts MainActivity and finishes the receipt.
        binding.btnClose.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(receipt).nextStartedActivity.component?.className)
        assertTrue(receipt.isFinishing)
    }
}
