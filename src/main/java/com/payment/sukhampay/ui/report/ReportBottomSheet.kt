/*
 * Shows a recharge statement list. When the view is created, it asks ReportVM for
 * "rechargeStatement" transactions. Each time rechargeListRes emits, the refresh spinner stops and
 * the screen either shows the no-data label or builds a new RecyclerView adapter. Pull-to-refresh
 * sends the same request again. Each row shows one recharge record and colours its status badge,
 * and tapping the row packs the record into a Bundle and opens TransactionReceipt.
 */
package com.payment.sukhampay.ui.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.payment.sukhampay.R
import com.payment.sukhampay.base.BaseAdapter
import com.payment.sukhampay.base.BaseFragment
import com.payment.sukhampay.databinding.ActivityCommonReportBinding
import com.payment.sukhampay.databinding.LayoutAepsReportCellBinding
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.model.RechargeReportModel
import com.payment.sukhampay.ui.reciept.TransactionReceipt
import com.payment.sukhampay.util.extension.capFirstLetter
import com.payment.sukhampay.util.extension.formatCurrency
import com.payment.sukhampay.util.extension.gone
import com.payment.sukhampay.util.extension.isBlank
import com.payment.sukhampay.util.extension.openActivity
import com.payment.sukhampay.util.extension.toArrayString
import com.payment.sukhampay.util.extension.visible
import com.payment.sukhampay.viewmodels.ReportVM
import java.util.Locale

class ReportBottomSheet : BaseFragment() {

    private var _binding: ActivityCommonReportBinding? = null
    /**
     * This non-null accessor works only between onCreateView and onDestroyView, because _binding
     * is null outside that window and the !! would throw.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: ReportVM

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = ActivityCommonReportBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is scoped to this fragment, so repeated refreshes all go through the same
        // ReportVM and its rechargeListRes.
        viewModel = ViewModelProvider(this)[ReportVM::class.java]

        val type = "rechargeStatement"
        val header = "Recharge Statement"

        binding.tvTitle.text = header

        binding.swipeRefresh.setOnRefreshListener {
            viewModel.getTransaction(type)
        }

        // The observer uses viewLifecycleOwner, so updates stop once the view is destroyed and
        // binding is cleared.
        viewModel.rechargeListRes.observe(viewLifecycleOwner) {

            // The spinner is cleared on every emission, empty ones included, so both the first
            // load and a pull-to-refresh end it.
            binding.swipeRefresh.isRefreshing = false
            // A null or empty list only shows tvNoData and leaves rvList as it was.
            if (it.isNullOrEmpty()) {
                binding.tvNoData.visible()
                return@observe
            }
            binding.tvNoData.gone()
            initReport(it)
        }

        viewModel.getTransaction(type)

        binding.imgBack.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

    }


    private fun initReport(list: List<RechargeReportModel>) {

        // Each emission creates a fresh adapter that fully replaces the one already on rvList.
        val gAdapter = BaseAdapter<RechargeReportModel>()
        gAdapter.listOfItems = list

        gAdapter.holderBinding = { item, _, viewBinding ->
            with(viewBinding as LayoutAepsReportCellBinding) {

                tvMobile.text = item.number
                tvTxnId.text = item.txnid
                tvRRN.text = if (item.refno.isNullOrEmpty()) "NA" else item.refno
                tvTxnType.text = item.product?.capFirstLetter()
                tvStatus.text = item.status
                tvDateTime.text = item.createdAt
                tvBalanceLbl.text = "Amount"
                tvBalance.text = if (isBlank(item.amount)) "NA" else "${item.amount}".formatCurrency()

                if (!isBlank(item.description)) {
                    tvRemark.text = item.description
                }
                // The remark starts hidden. Only the else branch reveals it, and the blank check
                // below hides it again. So it shows only for an unrecognised or missing status
                // with a non-blank description, for example status "FAILED" with a description.
                tvRemark.gone()

                // Unknown or missing status shows the remark with a red badge
                when (item.status?.lowercase(Locale.ROOT)) {
                    "success", "00" -> {
                        // A status matches here for "success" in any letter case, since it is
                        // lowercased with Locale.ROOT, or for the code "00".
                        tvStatus.setBackgroundResource(R.drawable.bg_green_radius_semi_border)
                    }

                    "pending" -> {
                        tvStatus.setBackgroundResource(R.drawable.bg_orange_radius_semi_border)

                    }

                    "initiate" -> {
                        tvStatus.setBackgroundResource(R.drawable.bg_gray_radius_semi_border_r_3)
                    }

                    else -> {
                        tvRemark.visible()
                        tvStatus.setBackgroundResource(R.drawable.bg_red_radius_semi_border)
                    }
                }
                if (isBlank(item.description)) {
                    tvRemark.gone()
                }

                root.setOnClickListener {
                    // The provider and product rows fall back to "NA" through makeNA, while the
                    // number and date are interpolated directly.
                    mutableListOf<BaseModel>().also { invoice ->
                        invoice.add(BaseModel("Mobile No", "${item.number}"))
                        invoice.add(BaseModel("Provider Id", item.providerId.makeNA()))
                        invoice.add(BaseModel("Provider Name", item.providername.makeNA()))
                        invoice.add(BaseModel("Product", item.product.makeNA()))
                        invoice.add(BaseModel("Date Time", "${item.createdAt}"))

                        val bundle = Bundle()
                        bundle.putString("status", item.status)
                        bundle.putString("txnTypeLabel", "Recharge")
                        bundle.putString("txnType", "recharge")
                        bundle.putString("logo", "BANK")
                        bundle.putString("txnId", "${item.txnid}")
                        bundle.putString("isSound", "NO")
                        bundle.putString("amount", item.amount)
                        bundle.putString("message", item.description)
                        // The invoice rows are serialised with toArrayString and passed to the
                        // receipt under the "response" key.
                        bundle.putString("response", invoice.toArrayString())

                        openActivity(TransactionReceipt::class.java, bundle)
                    }

                }
            }
        }
        // This factory must inflate LayoutAepsReportCellBinding, because holderBinding casts every
        // row binding to that type. Passing false leaves attaching the view to the RecyclerView.
        gAdapter.viewHolder = {
            LayoutAepsReportCellBinding.inflate(
                LayoutInflater.from(it.context), it, false
            )
        }

        binding.rvList.adapter = gAdapter
    }

    /**
     * Returns "NA" when isBlank says the value is blank, otherwise the string itself.
     */
    private fun String?.makeNA() = if (isBlank(this)) "NA" else "$this"

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped here so the fragment holds no views after they are destroyed.
        _binding = null
    }

}
