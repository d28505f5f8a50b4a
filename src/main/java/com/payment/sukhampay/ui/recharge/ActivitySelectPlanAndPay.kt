/*
 * Runs a recharge screen that takes the recharge type and number from the intent, lets the user
 * pick an operator (and a circle for "MOBILE"), shows plans grouped by category, and pays through
 * Razorpay Checkout. Data flows through RechargeVM LiveData: operator choice triggers a circle
 * request for mobile or a plan request otherwise, and plan results fill the category and plan
 * lists that set the amount field. Paying goes Pay button → PIN sheet → createRazorpayOrder →
 * Checkout → onPaymentSuccess → verifyPayment. Selection state (operatorId, circleId,
 * selectedPlanName, razorpayOrderId, lastRechargeParam) is shared between observers, clicks and
 * the payment callbacks.
 */
package com.payment.sukhampay.ui.recharge

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.payment.sukhampay.R
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.databinding.ActivitySelectPlanBinding
import com.payment.sukhampay.databinding.LayoutEnterPinBottomSheetBinding
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.model.RechargePlanTypeModel
import com.payment.sukhampay.ui.reciept.TransactionReceipt
import com.payment.sukhampay.util.extension.getString
import com.payment.sukhampay.util.extension.gone
import com.payment.sukhampay.util.extension.loadNetworkImage
import com.payment.sukhampay.util.extension.openActivity
import com.payment.sukhampay.util.extension.rupee
import com.payment.sukhampay.util.extension.setOperatorLogo
import com.payment.sukhampay.util.extension.setSafeOnClickListener
import com.payment.sukhampay.util.extension.shouldVisible
import com.payment.sukhampay.util.extension.toArrayString
import com.payment.sukhampay.util.extension.visible
import com.payment.sukhampay.viewmodels.RechargeVM
import com.razorpay.Checkout
import com.razorpay.ExternalWalletListener
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject

/**
 * Implements the Razorpay result and wallet listeners so Checkout opened from this activity
 * reports payment success, failure and wallet choice back here.
 */
class ActivitySelectPlanAndPay : BaseActivity(), PaymentResultWithDataListener,
    ExternalWalletListener {

    lateinit var viewModel: RechargeVM
    /**
     * Inflated on first access, which happens in onCreate on the main thread, so no locking is
     * used.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivitySelectPlanBinding.inflate(layoutInflater)
    }

    /**
     * An empty operatorId or circleId means nothing is selected yet; the Pay button and
     * callPlanApi both refuse to go on while they are blank.
     */
    var operatorId = ""
    var circleId = ""
    var rechargeType = ""
    var number = ""
    var operatorLogo = ""
    var operatorName = ""
    var selectedPlanName: String = ""
    /**
     * Routes loading and error events: true sends them to the inline plan loader and no-data text,
     * false to the global loader and error dialog. callPlanApi sets it and a plan result clears
     * it; an error does not clear it.
     */
    private var isPlanLoading = false

    /**
     * Set when the order response arrives and read later in onPaymentSuccess for verification.
     */
    private var razorpayOrderId: String = ""
    private var razorpayPaymentId: String = ""
    /**
     * Stays null until the PIN sheet's send button builds it; onPaymentSuccess shows an error if
     * it is still null.
     */
    var lastRechargeParam: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        getLocationCoordinates()
        Log.d("RECHARGE_FLOW", "Activity Started")
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[RechargeVM::class.java]

        // A missing extra becomes "", which counts as non-mobile, so the title reads "DTH
        // Recharge" and the plan path is used.
        rechargeType = intent.getStringExtra("R_TYPE") ?: ""
        number = intent.getStringExtra("NUMBER") ?: ""
        Log.d("RECHARGE_FLOW", "RechargeType: $rechargeType, Number: $number")

        binding.tvTitle.text = getRechargeTitle()
        binding.tvNumber.text = number

        // The operator list is requested at once; its observer opens the operator bottom sheet
        // when the list arrives.
        viewModel.getOperator(rechargeType)
        if (rechargeType == "MOBILE") {
            if (operatorId.isNotBlank() && circleId.isNotBlank()) {
                viewModel.getCat(operatorId, rechargeType, circleId)
            }
            binding.tvSelectCircle.visible()
            binding.rvPlanCategory.visible()
        } else {
            binding.rvPlanCategory.gone()
            // callPlanApi returns early while no operator is chosen, so DTH plans load only after
            // the operator observer calls it again.
            callPlanApi()
        }
    }

    private fun getRechargeTitle(): String = if (rechargeType == "MOBILE") "Mobile Recharge" else "DTH Recharge"

    override fun addObservers() {
        super.addObservers()

        // While plans are loading the error replaces the plan list as inline text; otherwise it
        // opens a dialog.
        viewModel.errorMessage.observe(this) {
            Log.e("RECHARGE_FLOW", "ErrorMessage: ${it.message}")
            if (isPlanLoading) {
                binding.rvNoData.visible()
                binding.rvNoData.text = it.message
            } else {
                showErrorDialog(it.message, 3, false)
            }
        }

        viewModel.loading.observe(this) { isLoading ->
            Log.d("RECHARGE_FLOW", "Loading State: $isLoading (isPlanLoading=$isPlanLoading)")
            if (isPlanLoading) {
                binding.rvPlan.shouldVisible(!isLoading)
                binding.rvPlanLoader.shouldVisible(isLoading)
            } else {
                if (isLoading) showLoading() else hideLoading()
            }
        }

        viewModel.planListRes.observe(this) { plans ->
            binding.rvNoData.gone()
            isPlanLoading = false

            // Plans whose amount is missing, not numeric or not above 1 are dropped: "10" stays,
            // while "1" and "abc" go.
            val planList = plans.filter { plan ->
                val amt = plan.amount?.toDoubleOrNull()
                amt != null && amt > 1
            }
            Log.d("RECHARGE_FLOW", "Filtered PlanList size: ${planList.size}")

            // groupBy keeps the order in which types first appear, and a null type is grouped
            // under "". For types [Data, Talk, Data] the tabs are Data and Talk.
            val groupedMap = planList.groupBy { it.rechargeType ?: "" }
            val typeList = groupedMap.keys.map { RechargePlanTypeModel(it, it) }.toMutableList()

            // Choosing a category rebuilds the plan list from that group, and choosing a plan
            // copies its amount into the amount field and keeps its short description for the
            // recharge request.
            initCategoryExt(typeList, binding.rvPlanCategory) { selectedType ->
                val filteredPlans = groupedMap[selectedType.rechargeType] ?: emptyList()
                initPlanListExt(filteredPlans.toMutableList(), binding.rvPlan) { selectedPlan ->
                    binding.etAmount.setText(selectedPlan.amount.orEmpty())
                    selectedPlanName = selectedPlan.shortDesc.orEmpty()
                }
            }

            // The first category's plans are shown before any tab is tapped; with no plans left
            // after filtering, the plan list is not rebuilt.
            val defaultType = typeList.firstOrNull()
            defaultType?.let {
                val defaultPlans = groupedMap[it.rechargeType] ?: emptyList()
                initPlanListExt(defaultPlans.toMutableList(), binding.rvPlan) { defaultPlan ->
                    binding.etAmount.setText(defaultPlan.amount.orEmpty())
                    selectedPlanName = defaultPlan.shortDesc.orEmpty()
                }
            }
        }

        viewModel.operatorRes.observe(this) {
            operatorBottomSheetExt(this, it.toMutableList()) { items ->
                operatorId = items.operatorId.orEmpty()
                operatorLogo = items.logo.orEmpty()
                operatorName = items.name.orEmpty()
                binding.tvSelectOperator.text = items.name
                binding.imgIcon.setOperatorLogo(items.logo)
                // Mobile needs a circle before categories, so circles are requested next; other
                // types go straight to plans.
                if (rechargeType == "MOBILE") viewModel.getCircle() else callPlanApi()
            }
        }

        viewModel.circleRes.observe(this) {
            circleBottomSheetExt(this, it.toMutableList()) { items ->
                circleId = items.id ?: ""
                binding.tvSelectCircle.text = items.name
                // Requests categories for the chosen operator and circle.
                if (rechargeType == "MOBILE") viewModel.getCat(operatorId, rechargeType, circleId)
            }
        }

        viewModel.rechargeTxnRes.observe(this) {
            val invoice = mutableListOf<BaseModel>()
            // Keeps the username up to the first "(", so "ABC (R1)" shows as "ABC ".
            invoice.add(BaseModel("Customer Name", it.username?.substringBefore("(").orEmpty()))
            invoice.add(BaseModel("Recharge Amount", it.amount?.toString().orEmpty()))
            invoice.add(BaseModel("Payment Method", it.paymentMethod.orEmpty()))
            invoice.add(BaseModel("Recharge Plan", it.rechargePlan.orEmpty()))
            invoice.add(BaseModel("Mobile No", it.mobile.orEmpty()))
            invoice.add(BaseModel("Operator", it.providerName.orEmpty()))
            invoice.add(BaseModel("Date Time", it.createdAt.orEmpty()))

            openActivity(TransactionReceipt::class.java, Bundle().apply {
                putString("status", it.status)
                putString("txnTypeLabel", getRechargeTitle())
                putString("txnType", "recharge")
                putString("logo", operatorLogo)
                putString("txnId", it.txnid.orEmpty())
                // The receipt amount comes from the amount field, not from the response.
                putString("amount", binding.etAmount.getString())
                putString("message", it.status)
                putString("response", invoice.toArrayString())
            })
            // Finishing removes this screen, so going back from the receipt skips it.
            finish()
        }

        // The response pairs the order id with the key used to open Checkout; the order id is
        // stored for verification.
        viewModel.razorpayOrderRes.observe(this) { (orderId, key) ->
            razorpayOrderId = orderId
            startRazorpayPayment(razorpayOrderId, key, binding.etAmount.getString())
        }

        // A success toast needs both a positive verification and a stored request; anything else
        // shows the failure dialog.
        viewModel.razorpayVerifyRes.observe(this) { isVerified ->
            if (isVerified && lastRechargeParam != null) {
                showToast("Transaction Successful")
            } else {
                showErrorDialog("Payment verification failed", 3, false)
            }
        }
    }

    override fun setUpClicks() {
        binding.cardBack.setOnClickListener { closeActivity() }
        binding.tvSelectCircle.setOnClickListener { viewModel.getCircle() }
        binding.tvSelectOperator.setOnClickListener { viewModel.getOperator(rechargeType) }

        binding.btnPay.setOnClickListener {
            // Checks run in order and the first failure shows its toast: operator, then circle for
            // mobile only, then amount.
            when {
                operatorId.isBlank() -> showToast("Please select operator", 2)
                rechargeType == "MOBILE" && circleId.isBlank() -> showToast("Please select circle", 2)
                binding.etAmount.getString().isBlank() -> showToast("Please enter amount", 2)
                else -> enterPinDialog()
            }
        }
    }

    fun callPlanApi() {
        if (operatorId.isBlank()) return
        if (rechargeType == "MOBILE" && circleId.isBlank()) return

        binding.rvNoData.gone()
        // Set before the request so the loading and error events of this call go to the inline
        // plan views.
        isPlanLoading = true
        viewModel.getPlan(operatorId, rechargeType)
    }

    /** Razorpay Checkout **/
    private fun startRazorpayPayment(orderId: String, key: String, amount: String) {
        val checkout = Checkout().apply {
            // The key comes from the order response, not from a fixed value in this class.
            setKeyID(key)
        }
        try {
            // The amount is sent in paise, so "199.50" becomes 19950. Text that is not a number
            // makes toBigDecimal throw, and the catch below only logs it, so checkout does not open.
            val options = JSONObject().apply {
                put("name", "Example Merchant")
                put("description", "Recharge Payment")
                put("order_id", orderId)
                put("currency", "INR")

                // Amount in paise
                put("amount", amount.toBigDecimal().movePointRight(2).toInt())
                put("prefill", JSONObject().apply {
                    put("email", "test@gmail.com")
                    put("contact", number)
                })
            }
            // Results arrive asynchronously through onPaymentSuccess or onPaymentError.
            checkout.open(this, options)
        } catch (e: Exception) {
            Log.e("RAZORPAY", "Error starting Razorpay Checkout", e)
        }
    }

    private fun enterPinDialog() {
        // Without stored coordinates this tap only asks for location and returns; the PIN sheet
        // does not open on this call.
        if (getAppLocationLat().isBlank() || getAppLocationLong().isBlank()) {
            getLocationCoordinates(true)
            return
        }

        val beBinding = LayoutEnterPinBottomSheetBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(this, R.style.BottomCurvedSheetDialogTheme)
        // Not cancelable, so only Cancel or the send button closes the sheet.
        dialog.setCancelable(false)
        dialog.setContentView(beBinding.root)

        beBinding.imgLogoProvider.loadNetworkImage(operatorLogo)
        // Shows the amount field's current text, which a plan pick or the user may have set.
        beBinding.tvAmount.text = rupee(binding.etAmount.text.toString())
        beBinding.tvTitle.text = getRechargeTitle()
        beBinding.tvNumber.text = number

        beBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        beBinding.sendNow.setSafeOnClickListener {
            dialog.dismiss()

            // Request body for the order; circle is "" for non-mobile, and type is lowercased, so
            // "MOBILE" becomes "mobile".
            val param = JSONObject().apply {
                put("provider_id", operatorId)
                put("circle", circleId)
                put("type", rechargeType.lowercase())
                put("amount", binding.etAmount.getString())
                put("number", number)
                put("plan", selectedPlanName)
            }
            // Kept so onPaymentSuccess can send the same request to verifyPayment.
            lastRechargeParam = param

            viewModel.createRazorpayOrder(param)
        }
        dialog.show()
    }

    override fun onPaymentSuccess(paymentId: String?, paymentData: PaymentData?) {
        try {
            val data = paymentData?.data
            // The payment id is taken from the payment data and is empty when that field or the
            // data is absent.
            razorpayPaymentId = data?.optString("razorpay_payment_id").orEmpty()

            // Verification needs the order id from razorpayOrderRes and the stored request;
            // without the request an error dialog is shown instead.
            lastRechargeParam?.let { param ->
                viewModel.verifyPayment(razorpayOrderId, razorpayPaymentId, param)
            } ?: showErrorDialog("Something went wrong, please try again.", 3, false)
        } catch (e: Exception) {
            // Any exception while reading the result is only printed, so no dialog or verification
            // follows.
            e.printStackTrace()
        }
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        // Logs Razorpay's code and response text; the user only sees a general failure dialog.
        Log.e("RAZORPAY", "Payment failed: $code | $response")
        showErrorDialog("Transaction Failed", 3, false)
    }

    override fun onExternalWalletSelected(
        walletName: String?,
        paymentData: PaymentData?
    ) {
        // Only logs the wallet name; this screen takes no other action for it.
        Log.d("RAZORPAY", "External Wallet Selected: $walletName")
    }

}
