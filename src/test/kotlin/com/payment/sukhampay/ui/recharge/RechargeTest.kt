/*
 * Runs the plan-and-pay screen for mobile and DTH under Robolectric. open grants fine location and
 * gives the location manager a GPS fix, then starts the activity with R_TYPE and NUMBER. Operator
 * and circle are picked from lists shown in dialogs. Plans are read as rows of the category and
 * plan lists. payThroughPinSheet presses Pay and then sendNow in the dialog that follows.
 * statement reads the first recharge record back from the reports endpoint, so tests can check
 * what was stored after a paid or unpaid attempt.
 */
package com.payment.sukhampay.ui.recharge

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.R
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.contentView
import com.payment.sukhampay.databinding.ActivitySelectPlanBinding
import com.payment.sukhampay.databinding.IpayRecieptRowBinding
import com.payment.sukhampay.assertOpensSuccessReceipt
import com.payment.sukhampay.idleMainLooperUntil
import com.payment.sukhampay.model.RechargePlanModel
import com.payment.sukhampay.shownDialogList
import com.payment.sukhampay.shownDialogMessage
import com.razorpay.Checkout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RechargeTest : BackendTest() {

    private fun open(type: String, number: String): Pair<ActivitySelectPlanAndPay, ActivitySelectPlanBinding> {
        val app = RuntimeEnvironment.getApplication()
        // Permission and fix are set before the activity is built, because setup runs the whole
        // start-up at once. Any read of the GPS location then gets 19.0, 72.8.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.0; longitude = 72.8 })
        val intent = Intent(app, ActivitySelectPlanAndPay::class.java).putExtra("R_TYPE", type).putExtra("NUMBER", number)
        val activity = Robolectric.buildActivity(ActivitySelectPlanAndPay::class.java, intent).setup().get()
        return activity to ActivitySelectPlanBinding.bind(activity.contentView())
    }

    /**
     * Taps a row of the list in the latest dialog, which is how the operator and circle choices
     * are offered.
     */
    private fun pickFromSheet(position: Int) = shownDialogList().findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Dismisses the latest dialog without a pick, so the operator or circle it offered stays
     * unset.
     */
    private fun closeSheet() {
        shownDialogList()
        ShadowDialog.getLatestDialog().dismiss()
    }

    /**
     * Waits until the adapter holds exactly count items and the last one is laid out, so a list
     * still showing an earlier category's rows is not read. Each row's tvLbl holds its label.
     */
    private fun RecyclerView.rows(count: Int): List<IpayRecieptRowBinding> {
        idleMainLooperUntil { adapter?.itemCount == count && findViewHolderForAdapterPosition(count - 1) != null }
        return (0 until count).map { IpayRecieptRowBinding.bind(findViewHolderForAdapterPosition(it)!!.itemView) }
    }

    /**
     * The PIN sheet is a second dialog. The helper waits for its sendNow button and clicks it
     * without typing anything.
     */
    private fun payThroughPinSheet(binding: ActivitySelectPlanBinding) {
        binding.btnPay.performClick()
        idleMainLooperUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.sendNow) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sendNow)!!.performClick()
    }

    /**
     * Posts with the token AppPref holds and takes entry 0 of txnData as the record to check.
     */
    private fun statement(): JSONObject =
        post("api/v1/reports", JSONObject().put("type", "rechargeStatement"), AppPref.getToken())
            .getJSONObject("data").getJSONArray("txnData").getJSONObject(0)

    @Test
    fun paidMobileRechargeEndsOnTheSuccessReceipt() {
        signIn()
        Checkout.answerPaid(true)
        val (activity, binding) = open("MOBILE", "9000000003")
        assertEquals("Mobile Recharge", binding.tvTitle.text.toString())
        // The operator list is up right after start, with no click needed. Operator row 0 is
        // Airtel, and in the circle list that follows, row 1 is Mumbai.
        pickFromSheet(0)
        assertEquals("Airtel", binding.tvSelectOperator.text.toString())
        pickFromSheet(1)
        assertEquals("Mumbai", binding.tvSelectCircle.text.toString())

        // Plans are grouped by category, with Data listed first. Picking Talktime swaps the plan
        // list, and tapping its 100 plan fills the amount field with 100.
        assertEquals(listOf("Data", "Talktime"), binding.rvPlanCategory.rows(2).map { it.tvLbl.text.toString() })
        val dataPlans = binding.rvPlan.rows(2)
        assertEquals(listOf("\u20b9 199", "\u20b9 299"), dataPlans.map { it.tvLbl.text.toString() })
        binding.rvPlanCategory.rows(2)[1].root.performClick()
        val talktime = binding.rvPlan.rows(2)
        assertEquals(listOf("\u20b9 10", "\u20b9 100"), talktime.map { it.tvLbl.text.toString() })
        talktime[1].root.performClick()
        assertEquals("100", binding.etAmount.text.toString())

        payThroughPinSheet(binding)
        assertOpensSuccessReceipt(activity, "100")

        // The stored record keeps the number dialled, and its status is success once checkout has
        // answered paid.
        val recorded = statement()
        assertEquals("9000000003", recorded.getString("number"))
        assertEquals("success", recorded.getString("status"))
    }

    @Test
    fun unpaidDthRechargeShowsTheFailureAndStaysUnpaid() {
        signIn()
        val (activity, binding) = open("DTH", "300123456")
        // Row 1 of the DTH operator list. No circle is picked and the category list is hidden, so
        // plans load straight into rvPlan.
        pickFromSheet(1)
        assertEquals(View.GONE, binding.rvPlanCategory.visibility)
        binding.rvPlan.rows(2)[1].root.performClick()
        assertEquals("449", binding.etAmount.text.toString())

        payThroughPinSheet(binding)
        // A failed payment shows as a dialog message. The activity stays open and the record stays
        // pending.
        idleMainLooperUntil { shownDialogMessage() == "Transaction Failed" }
        assertFalse(activity.isFinishing)
        assertEquals("pending", statement().getString("status"))
    }

    @Test
    fun payChecksOperatorCircleAmountAndLocation() {
        signIn()
        val (_, binding) = open("MOBILE", "9000000004")
        // Each check stops Pay with its own toast, in order: no operator, then no circle, then no
        // amount. rows(2) waits for the plans to load before Pay is tried without an amount.
        closeSheet()
        binding.btnPay.performClick()
        assertEquals("Please select operator", ShadowToast.getTextOfLatestToast())
        binding.tvSelectOperator.performClick()
        pickFromSheet(0)
        closeSheet()
        binding.btnPay.performClick()
        assertEquals("Please select circle", ShadowToast.getTextOfLatestToast())
        binding.tvSelectCircle.performClick()
        pickFromSheet(0)
        binding.rvPlan.rows(2)
        binding.btnPay.performClick()
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast())

        // With the stored latitude cleared, Pay for 50 stops without showing any dialog, so no PIN
        // sheet appears.
        AppPref.setValue("latitude", "")
        binding.etAmount.setText("50")
        binding.btnPay.performClick()
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun plansAreFilteredAndGroupedAndAFetchFailureShowsInPlace() {
        signIn()
        val (activity, binding) = open("MOBILE", "9000000005")
        closeSheet()
        // The plan list is set directly. The Data plans are abc, 1.5 and 30, and only 1.5 and 30
        // are shown, so a non-number amount is dropped and a decimal is kept. Plans with no
        // rechargeType fall under a blank category, listed after Data.
        activity.viewModel.planListRes.value = listOf(
            RechargePlanModel(amount = "1"), RechargePlanModel(amount = "abc", rechargeType = "Data"),
            RechargePlanModel(amount = "1.5", rechargeType = "Data"), RechargePlanModel(amount = "20"),
            RechargePlanModel(amount = "30", rechargeType = "Data"),
        )
        assertEquals(listOf("Data", ""), binding.rvPlanCategory.rows(2).map { it.tvLbl.text.toString() })
        assertEquals(listOf("\u20b9 1.5", "\u20b9 30"), binding.rvPlan.rows(2).map { it.tvLbl.text.toString() })

        // callPlanApi is run for DTH with operator 99. The error message, Invalid operator, shows
        // in rvNoData in place of the list.
        activity.rechargeType = "DTH"
        activity.operatorId = "99"
        activity.callPlanApi()
        idleMainLooperUntil { binding.rvNoData.visibility == View.VISIBLE }
        assertEquals("Invalid operator", binding.rvNoData.text.toString())
    }
}
