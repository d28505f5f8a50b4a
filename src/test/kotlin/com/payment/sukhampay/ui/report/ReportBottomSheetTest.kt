/*
 * Opens MainActivity, switches the bottom navigation to the customer item, and takes the
 * ReportBottomSheet placed in the container. Its view binds as the common report layout. Recharges
 * are made through the backend first so the statement has rows, or the sheet's ReportVM is given
 * models directly. This checks how each status maps to a badge drawable, a remark and the amount
 * text. cell scrolls to a row before binding it, since only laid-out rows have view holders.
 */
package com.payment.sukhampay.ui.report

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.R
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.contentView
import com.payment.sukhampay.databinding.ActivityCommonReportBinding
import com.payment.sukhampay.databinding.ActivityHomeMainBinding
import com.payment.sukhampay.databinding.LayoutAepsReportCellBinding
import com.payment.sukhampay.idleMainLooperUntil
import com.payment.sukhampay.model.RechargeReportModel
import com.payment.sukhampay.ui.MainActivity
import com.payment.sukhampay.ui.reciept.TransactionReceipt
import com.payment.sukhampay.viewmodels.ReportVM
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportBottomSheetTest : BackendTest() {

    private fun openStatement(): Pair<MainActivity, ReportBottomSheet> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment reaches the container only after fragment transactions run, so the lookup
        // waits for it.
        ActivityHomeMainBinding.bind(main.contentView()).bottomNavigationView.selectedItemId = R.id.customer
        idleMainLooperUntil { main.supportFragmentManager.findFragmentById(R.id.container) is ReportBottomSheet }
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as ReportBottomSheet
    }

    private fun RecyclerView.cell(position: Int): LayoutAepsReportCellBinding {
        scrollToPosition(position)
        idleMainLooperUntil { findViewHolderForAdapterPosition(position) != null }
        return LayoutAepsReportCellBinding.bind(findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /**
     * Robolectric's shadow records the resource id each drawable was made from, so the badge is
     * known by the drawable set as tvStatus's background.
     */
    private fun LayoutAepsReportCellBinding.badge() = shadowOf(tvStatus.background).createdFromResId

    private fun recharge(token: String, number: String): String {
        val order = JSONObject().put("provider_id", "1").put("circle", "1").put("type", "mobile")
            .put("amount", "199").put("number", number).put("plan", "1.5GB/day")
        // Returns clint_ref_id. The statement shows it as the transaction id, and recharge/update
        // takes it as razorpay_order_id.
        return post("api/v1/recharge/ini", order, token).getJSONObject("data").getString("clint_ref_id")
    }

    @Test
    fun statementListsRechargesWithBadgesAndOpensTheReceipt() {
        val token = signIn()
        // The first recharge gets payment id pay_1 through update, and the second is left unpaid.
        // The unpaid one is listed first.
        val paid = recharge(token, "9000000001")
        post("api/v1/recharge/update", JSONObject().put("razorpay_order_id", paid).put("razorpay_payment_id", "pay_1"), token)
        val pending = recharge(token, "9000000002")

        val (main, sheet) = openStatement()
        val list = ActivityCommonReportBinding.bind(sheet.requireView())
        assertEquals("Recharge Statement", list.tvTitle.text.toString())
        idleMainLooperUntil { list.rvList.adapter?.itemCount == 2 }
        val newest = list.rvList.cell(0)
        assertEquals(pending, newest.tvTxnId.text.toString())
        // A row with no payment id shows NA as its RRN. The amount 199 shows as 199.00 after the
        // rupee sign, and the pending row gets the orange badge.
        assertEquals("NA", newest.tvRRN.text.toString())
        assertEquals("Mobile", newest.tvTxnType.text.toString())
        assertEquals("\u20b9 199.00", newest.tvBalance.text.toString())
        assertEquals(R.drawable.bg_orange_radius_semi_border, newest.badge())
        val older = list.rvList.cell(1)
        // The updated recharge shows its payment id pay_1 and the green badge.
        assertEquals("pay_1", older.tvRRN.text.toString())
        assertEquals(R.drawable.bg_green_radius_semi_border, older.badge())

        // A row click starts TransactionReceipt with status and txnId. The response extra is a
        // JSON array whose entries hold the label in status and the value in message.
        newest.root.performClick()
        val receipt = shadowOf(main).nextStartedActivity
        assertEquals(TransactionReceipt::class.java.name, receipt.component?.className)
        assertEquals("pending", receipt.getStringExtra("status"))
        assertEquals(pending, receipt.getStringExtra("txnId"))
        val rows = JSONArray(receipt.getStringExtra("response"))
        assertEquals("Mobile No", rows.getJSONObject(0).getString("status"))
        assertEquals("9000000002", rows.getJSONObject(0).getString("message"))
    }

    @Test
    fun badgesFollowTheStatusAndUnknownOnesShowTheRemark() {
        signIn()
        val (_, sheet) = openStatement()
        val list = ActivityCommonReportBinding.bind(sheet.requireView())
        // Sets the list on the ReportVM scoped to the sheet. Status 00 gives green with no remark,
        // initiate gives gray, and failed gives red with its description shown as the remark. An
        // empty amount shows NA.
        ViewModelProvider(sheet)[ReportVM::class.java].rechargeListRes.value = listOf(
            RechargeReportModel(status = "00", description = "Done"),
            RechargeReportModel(status = "initiate"),
            RechargeReportModel(status = "failed", description = "Operator down", amount = ""),
        )
        assertEquals(R.drawable.bg_green_radius_semi_border, list.rvList.cell(0).badge())
        assertEquals(View.GONE, list.rvList.cell(0).tvRemark.visibility)
        assertEquals(R.drawable.bg_gray_radius_semi_border_r_3, list.rvList.cell(1).badge())
        val failed = list.rvList.cell(2)
        assertEquals(R.drawable.bg_red_radius_semi_border, failed.badge())
        assertEquals(View.VISIBLE, failed.tvRemark.visibility)
        assertEquals("Operator down", failed.tvRemark.text.toString())
        assertEquals("NA", failed.tvBalance.text.toString())
    }

    @Test
    fun emptyStatementShowsNoDataAndPullLoadsAgain() {
        signIn()
        val (_, sheet) = openStatement()
        val list = ActivityCommonReportBinding.bind(sheet.requireView())
        idleMainLooperUntil { list.tvNoData.visibility == View.VISIBLE }
        // SwipeRefreshLayout keeps its listener in the private field mListener. Setting
        // isRefreshing and calling that listener's onRefresh acts as a pull without a touch
        // gesture.
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val pull = {
            list.swipeRefresh.isRefreshing = true
            (onRefresh.get(list.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // On an empty statement the first pull still finishes and clears the spinner.
        pull()
        idleMainLooperUntil { !list.swipeRefresh.isRefreshing }
        // After a DTH recharge is made, the next pull loads one row, hides tvNoData and stops
        // refreshing.
        post("api/v1/recharge/ini", JSONObject().put("provider_id", "4").put("type", "dth").put("amount", "299")
            .put("number", "300123456"), AppPref.getToken())
        pull()
        idleMainLooperUntil { list.rvList.adapter?.itemCount == 1 }
        assertEquals(View.GONE, list.tvNoData.visibility)
        assertFalse(list.swipeRefresh.isRefreshing)
    }
}
