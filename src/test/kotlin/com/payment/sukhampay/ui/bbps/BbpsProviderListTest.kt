/*
 * Drives the biller list screen for one bill type under Robolectric. open starts the activity with
 * the type in the DATA extra and waits for the first row. enter taps a biller and fills its input
 * sheet, and fetchedBill finds the bill sheet that Continue brings up. Each sheet is found through
 * ShadowDialog's latest dialog, so each helper must run after the click that shows its sheet. The
 * tests cover a paid bill, billers read back from the database on a second visit, the input checks
 * with an unpaid bill, and a bill with nothing due.
 */
package com.payment.sukhampay.ui.bbps

import android.content.Intent
import android.view.View
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.R
import com.payment.sukhampay.contentView
import com.payment.sukhampay.database.AppDatabase
import com.payment.sukhampay.databinding.ActivitySelectBankBinding
import com.payment.sukhampay.databinding.ItemBankListBinding
import com.payment.sukhampay.databinding.ItemBbpsProviderInputBinding
import com.payment.sukhampay.databinding.LayoutBbpsInputBottomSheetBinding
import com.payment.sukhampay.databinding.LayoutBottomSheetFetchedBillBinding
import com.payment.sukhampay.assertOpensSuccessReceipt
import com.payment.sukhampay.idleMainLooperUntil
import com.razorpay.Checkout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BbpsProviderListTest : BackendTest() {

    /** Each test starts with the database of its own app, not one a former test left open. */
    @Before
    fun freshDatabase() {
        // The field is private, so it is reached by reflection. set(null, null) works because
        // instance is static: the first null is the absent receiver. The next
        // AppDatabase.getInstance then builds a new database.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Returns only once row 0 of the biller list has a view holder, so callers can read or click
     * biller(0) at once. Every test here uses the default type, electricity.
     */
    private fun open(type: String = "electricity"): Pair<BbpsProviderList, ActivitySelectBankBinding> {
        val intent = Intent(RuntimeEnvironment.getApplication(), BbpsProviderList::class.java).putExtra("DATA", type)
        val activity = Robolectric.buildActivity(BbpsProviderList::class.java, intent).setup().get()
        val binding = ActivitySelectBankBinding.bind(activity.contentView())
        idleMainLooperUntil { binding.bankRecycler.findViewHolderForAdapterPosition(0) != null }
        return activity to binding
    }

    /**
     * A RecyclerView has view holders only for rows it has laid out, so the !! fails the test if
     * the row at position is not on screen.
     */
    private fun ActivitySelectBankBinding.biller(position: Int) =
        ItemBankListBinding.bind(bankRecycler.findViewHolderForAdapterPosition(position)!!.itemView)

    /** Taps the biller and fills its input sheet: the consumer number, the first district, the mobile. */
    private fun enter(binding: ActivitySelectBankBinding, consumer: String, mobile: String = "9000000006"): LayoutBbpsInputBottomSheetBinding {
        binding.biller(0).root.performClick()
        val sheet = LayoutBbpsInputBottomSheetBinding.bind(shownSheet(R.id.rvInput))
        // The sheet's list lays out after the dialog shows, so this waits for row 1. Rows 0 and 1
        // are then the consumer number and the district.
        idleMainLooperUntil { sheet.rvInput.findViewHolderForAdapterPosition(1) != null }
        val (number, district) = (0..1).map { ItemBbpsProviderInputBinding.bind(sheet.rvInput.findViewHolderForAdapterPosition(it)!!.itemView) }
        assertEquals("Consumer Number", number.etInput.hint.toString())
        assertEquals(View.VISIBLE, district.tilDropdown.visibility)
        number.etInput.setText(consumer)
        // The district is picked by calling the dropdown's item listener for position 0 directly,
        // as a choice from its popup would, rather than by typing text.
        district.actvDropdown.onItemClickListener!!.onItemClick(null, district.actvDropdown, 0, 0)
        sheet.etInputMobile.setText(mobile)
        return sheet
    }

    /** The layout shown in the bottom sheet that holds the view [id]. */
    private fun shownSheet(id: Int): View {
        // Waits until the newest dialog is showing and holds the view. It then climbs the parents
        // until the next one up is design_bottom_sheet, so the view returned is the root of the
        // layout put into the sheet. That root is the view a binding's bind expects.
        idleMainLooperUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id) != null }
        var view: View = ShadowDialog.getLatestDialog().findViewById(id)!!
        while ((view.parent as View).id != R.id.design_bottom_sheet) view = view.parent as View
        return view
    }

    /**
     * Keys on tvBillDate, so it must be called after the input sheet's Continue has brought up the
     * fetched bill.
     */
    private fun fetchedBill() = LayoutBottomSheetFetchedBillBinding.bind(shownSheet(R.id.tvBillDate))

    /**
     * Retypes only the consumer number in row 0 of an input sheet already shown, leaving the
     * district and mobile as they are.
     */
    private fun LayoutBbpsInputBottomSheetBinding.consumerNumber(value: String) =
        ItemBbpsProviderInputBinding.bind(rvInput.findViewHolderForAdapterPosition(0)!!.itemView).etInput.setText(value)

    @Test
    fun paidElectricityBillEndsOnTheSuccessReceipt() {
        signIn()
        // Checkout posts its answer to the main looper. It answers paid only after
        // answerPaid(true), and only if the activity gave it a non-empty key id.
        Checkout.answerPaid(true)
        val (activity, binding) = open()
        // Two electricity billers are listed. Searching STATE leaves one, and clearing the search
        // brings both back, after which row 0 must be laid out again before it is read.
        assertEquals(2, binding.bankRecycler.adapter?.itemCount)
        binding.searchBank.setText("STATE")
        assertEquals(1, binding.bankRecycler.adapter?.itemCount)
        binding.searchBank.setText("")
        idleMainLooperUntil { binding.bankRecycler.findViewHolderForAdapterPosition(0) != null }
        assertEquals("City Power Distribution", binding.biller(0).bankName.text.toString())

        enter(binding, "12345678").btnContinue.performClick()
        val bill = fetchedBill()
        assertEquals("Consumer 12345678", bill.tvCustomer.text.toString())
        assertEquals("678.00", bill.etAmount.text.toString())
        // The fetched due of 678.00 is overwritten, so the payment that follows is for the edited
        // 2.10.
        bill.etAmount.setText("2.10")
        bill.btnContinue.performClick()

        assertOpensSuccessReceipt(activity, "2.1")
        // The checkout amount is in the smallest currency unit, so 2.10 goes to checkout as 210,
        // while the receipt shows 2.1.
        assertEquals(210, Checkout.lastOptions!!.getInt("amount"))
    }

    @Test
    fun secondVisitListsBillersFromTheDatabase() {
        signIn()
        open()
        // The first open fetches the billers over the network. The second must read them back from
        // the database, which is why the provider GET is counted once and electricity holds two
        // rows.
        open().second.let { assertEquals(2, it.bankRecycler.adapter?.itemCount) }
        assertEquals(1, backend.requests.count { it == "GET /api/v1/billpayment/provider" })
        assertEquals(2, AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getBbpsProviderDao().getAllItem("electricity").size)
    }

    @Test
    fun inputChecksStopContinueAndAnUnpaidBillFails() {
        signIn()
        val (_, binding) = open()
        // The consumer number is left empty so the first Continue fails on it. Typing So narrows
        // the district dropdown to a single match, South.
        val sheet = enter(binding, "")
        val district = ItemBbpsProviderInputBinding.bind(sheet.rvInput.findViewHolderForAdapterPosition(1)!!.itemView).actvDropdown
        district.setText("So")
        idleMainLooperUntil { district.adapter.count == 1 }
        district.onItemClickListener!!.onItemClick(null, district, 0, 0)
        assertEquals("South", district.text.toString())
        sheet.btnContinue.performClick()
        // The checks run in order: an empty consumer number first, then a length of at least 6, so
        // 123 fails on length.
        assertEquals("Please enter Consumer Number", ShadowToast.getTextOfLatestToast())
        sheet.consumerNumber("123")
        sheet.btnContinue.performClick()
        assertEquals("Consumer Number should be at least 6 characters", ShadowToast.getTextOfLatestToast())

        sheet.consumerNumber("1234567")
        // A five-digit mobile keeps the input sheet showing and sends no bill payment POST; no
        // toast text is checked for it.
        sheet.etInputMobile.setText("12345")
        sheet.btnContinue.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(backend.requests.none { it == "POST /api/v1/billpayment" })

        sheet.etInputMobile.setText("9000000006")
        sheet.btnContinue.performClick()
        fetchedBill().btnContinue.performClick()
        // The payment result arrives through the main looper, so the Transaction Failed toast is
        // waited for rather than read at once.
        idleMainLooperUntil { ShadowToast.getTextOfLatestToast() == "Transaction Failed" }
    }

    @Test
    fun billWithNothingDueIsNotPaid() {
        signIn()
        val (_, binding) = open()
        // Consumer number 4000000 fetches a bill with 0.00 due. Continue then stops with Bill is
        // not due before any payment initiation request.
        enter(binding, "4000000").btnContinue.performClick()
        val bill = fetchedBill()
        assertEquals("0.00", bill.etAmount.text.toString())
        bill.btnContinue.performClick()
        assertEquals("Bill is not due", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests.none { it == "POST /api/v1/billpayment/ini" })
    }
}
