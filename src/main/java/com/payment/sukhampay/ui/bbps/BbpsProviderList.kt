/*
 * Lets the user pick a biller for the bill type named by the intent's "DATA" extra, enter that
 * biller's custom parameters, fetch the bill, pay it through Razorpay Checkout, and then record
 * the payment and show a receipt. onInit prepares the view model, DAO and bill type, and
 * addObservers requests the provider list. The flow then runs as a chain: a provider click opens
 * the input sheet, whose Continue calls fetchBillCallApi; the fetchBillRes observer opens the pay
 * sheet, whose Continue calls payBillApiCall; the payBillRes observer starts Checkout;
 * onPaymentSuccess calls updateBillPayment; the updateBillRes observer opens the receipt.
 * inputList and fetBillParamObj are shared by these steps: the first holds the typed parameter
 * values, and the second is the request body that the fetch step builds and the pay step extends.
 * Each step reads results that the step before it left in the view model or in these fields.
 */
package com.payment.sukhampay.ui.bbps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.payment.sukhampay.R
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.base.BaseAdapter
import com.payment.sukhampay.database.AppDatabase
import com.payment.sukhampay.database.dao.BBPSProviderDao
import com.payment.sukhampay.databinding.ActivitySelectBankBinding
import com.payment.sukhampay.databinding.ItemBankListBinding
import com.payment.sukhampay.databinding.ItemBbpsProviderInputBinding
import com.payment.sukhampay.databinding.LayoutBbpsInputBottomSheetBinding
import com.payment.sukhampay.databinding.LayoutBottomSheetFetchedBillBinding
import com.payment.sukhampay.model.BBPSFetchedBill
import com.payment.sukhampay.model.BBPSProviderModel
import com.payment.sukhampay.model.BBPSValueModel
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.model.UpdateBillData
import com.payment.sukhampay.ui.reciept.TransactionReceipt
import com.payment.sukhampay.util.Print
import com.payment.sukhampay.util.extension.afterTextChanged
import com.payment.sukhampay.util.extension.capFirstLetter
import com.payment.sukhampay.util.extension.getString
import com.payment.sukhampay.util.extension.isBlank
import com.payment.sukhampay.util.extension.loadBase64Image
import com.payment.sukhampay.util.extension.onFocusChange
import com.payment.sukhampay.util.extension.openActivity
import com.payment.sukhampay.util.extension.setupActiveBg
import com.payment.sukhampay.util.extension.toArrayString
import com.payment.sukhampay.util.extension.VM
import com.payment.sukhampay.util.extension.visible
import com.payment.sukhampay.viewmodels.BBPSVM
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BBPSTxnData
import unnamed.BBPSTxnResponse

/**
 * Also acts as Razorpay's PaymentResultListener, so Checkout reports its outcome through
 * onPaymentSuccess and onPaymentError on this activity.
 */
class BbpsProviderList : BaseActivity() , PaymentResultListener {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySelectBankBinding.inflate(layoutInflater) }
    private lateinit var viewModel: BBPSVM
    private lateinit var selectedBiller: BBPSProviderModel
    private lateinit var dao: BBPSProviderDao
    private var selectedPosition = -1
    private lateinit var billType: String
    /**
     * Holds one entry per custom parameter of the chosen biller. The input rows write into these
     * same objects, validation reads them, and fetchBillCallApi serializes them.
     */
    private val inputList: MutableList<BBPSValueModel> = mutableListOf()
    /**
     * Request body shared by the fetch and pay calls. The Continue click in the input sheet
     * replaces it with a new object, and payBillApiCall then adds to that object, so the pay
     * request still carries mobileNo, providerId and customerParamsRequest from the fetch.
     */
    private var fetBillParamObj = JSONObject()
    private lateinit var fetchBillResponse: BBPSFetchedBill
    private var invoiceAmount = "0.0"
    private var razorpayPaymentId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Print.P("BbpsProviderList ==========================")
    }

    /**
     * Checkout calls this after a successful payment. The transaction is found through the latest
     * payBillRes value, whose clientRefId was sent to Checkout as order_id.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        this.razorpayPaymentId = razorpayPaymentId
        // With no pay response or no data, txnId is empty, so no update is sent and a toast is
        // shown instead.
        val txnId = viewModel.payBillRes.value?.data?.clientRefId ?: ""
        if (txnId.isNotEmpty()) {
            viewModel.updateBillPayment(txnId, razorpayPaymentId)
        } else {
            showToast("Transaction ID missing", 3)
        }
    }

    /**
     * The error code and response text are not used; every failure shows the same toast.
     */
    override fun onPaymentError(code: Int, response: String?) {
        showToast("Transaction Failed", 3)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[BBPSVM::class.java]
        dao = AppDatabase.getInstance(this).getBbpsProviderDao()
        // The concatenation keeps billType non-null. When the extra is absent, it becomes the text
        // "null".
        billType = "" + intent.getStringExtra("DATA")
        binding.tvTitle.text = billType.capFirstLetter()
    }

    /**
     * Reads viewModel, dao and billType, so it must run only after onInit has set them.
     */
    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.bbpsProviderRes.observe(this) {
            Print.P("BBPS Provider Response => ${Gson().toJson(it)}")
            setupProviderList(it)
        }
        // Each fetch result is kept for reference and opens a new pay sheet.
        viewModel.fetchBillRes.observe(this) {
            Print.P("Fetch Bill Response => ${Gson().toJson(it)}")
            fetchBillResponse = it
            showPayBillBottomSheet(fetchBillResponse)
        }
        viewModel.updateBillRes.observe(this) {
            Print.P("Update Bill Response => ${Gson().toJson(it)}")
            // The status check ignores case. A success with null data does nothing, and any other
            // status shows the server message.
            if (it.status.equals("SUCCESS", ignoreCase = true)) {
                it.data?.let { data -> openReceipt(data) }
            } else {
                showToast("Update failed: ${it.message}", 3)
            }
        }
        viewModel.payBillRes.observe(this) {
            Print.P("Pay Bill Response => ${Gson().toJson(it)}")
            // Only a success that carries data starts Checkout. The data supplies the Razorpay
            // key, amount, reference and mobile number.
            if (it.status.equals("SUCCESS", ignoreCase = true)) {
                val bbpsData = it.data
                if (bbpsData != null) {
                    startRazorpayPayment(bbpsData)
                } else {
                    showToast("Transaction failed: Missing transaction data", 3)
                }
            } else {
                showToast("Transaction failed: ${it.message ?: "Unknown error"}", 3)
            }
        }
        // The provider request is sent last, once every observer is in place. Its result arrives
        // through bbpsProviderRes and builds the list.
        viewModel.getBBPSProvider(billType, dao)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
        binding.searchBank.onFocusChange { value ->
            binding.searchBank.setupActiveBg(value)
        }
    }

    /**
     * Binds the providers to the recycler and wires the search box to filter them.
     */
    private fun setupProviderList(list: List<BBPSProviderModel>) {
        val gAdapter = BaseAdapter<BBPSProviderModel>()
        gAdapter.listOfItems = list
        gAdapter.holderBinding = { ex, i, binding ->
            binding as ItemBankListBinding
            binding.imgLogo.visible()
            binding.bankName.text = ex.billerName
            binding.imgLogo.loadBase64Image("" + ex.logo)
            binding.root.setOnClickListener {

                inputList.clear()
                // customParamResp must be a JSON array whose elements are strings, each holding a
                // JSON object with customParamName. A null value throws here.
                val jsonArray = JSONArray(ex.customParamResp!!)
                // The range 0..<length covers every index and excludes length itself.
                for (index in 0..<jsonArray.length()) {
                    val item = jsonArray.getString(index)
                    val inputObj = JSONObject(item)
                    val customParamName = inputObj.getString("customParamName")
                    inputList.add(BBPSValueModel(customParamName))
                }

                // This sheet rebuilds inputList from the same JSON, with extra details such as
                // dropdown values and length limits.
                showFetchBillBottomSheet(ex)

            }
        }
        gAdapter.viewHolder = { ItemBankListBinding.inflate(LayoutInflater.from(it.context), it, false) }

        binding.bankRecycler.adapter = gAdapter
        binding.bankRecycler.isNestedScrollingEnabled = false
        // The text is cleared before the filter listener below is attached, so this reset does not
        // itself run the filter.
        binding.searchBank.setText("")

        // The filter always works on the full list, matching substrings without regard to case.
        // For example, "pow" matches "Power Corp", and an empty query matches every biller. A null
        // billerName throws.
        binding.searchBank.afterTextChanged {
            selectedPosition = -1
            val filtered = list.filter {
                it.billerName!!.lowercase(Locale.ROOT)
                    .contains(binding.searchBank.getString().lowercase(Locale.ROOT))
            }
            // Filtering replaces the list instead of changing it, and notifyDataSetChanged redraws
            // every row.
            gAdapter.listOfItems = filtered
            gAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Opens Razorpay Checkout using the key, amount and reference from the pay response.
     */
    private fun startRazorpayPayment(bbpsData: BBPSTxnData) {
        val checkout = Checkout()
        // A missing key is passed as an empty string instead of null.
        checkout.setKeyID(bbpsData.razorpayKey ?: "") // Razorpay key from BBPSTxnData

        try {
            val options = JSONObject().apply {
                put("name", "Acme Wallet")
                put("description", "Bill Payment")
                // clientRefId goes out as order_id. onPaymentSuccess later reads the same field to
                // tie the payment to the transaction.
                put("order_id", bbpsData.clientRefId)
                put("currency", "INR")
                // Convert "2.00" to 200 (paise)
                val amountInPaise = bbpsData.amount?.toBigDecimalOrNull()?.movePointRight(2)?.toInt() ?: 0
                // Digits beyond paise are cut off: "2.505" becomes 250.5 and then 250. A missing
                // or non-numeric amount sends 0.
                put("amount", amountInPaise)
                put("prefill", JSONObject().apply {
                    put("email", "test@mail.example")
                    put("contact", bbpsData.mobile ?: "")
                })
            }

            // Checkout runs outside this method, and its outcome arrives later through
            // onPaymentSuccess or onPaymentError. Exceptions thrown while building the options or
            // opening Checkout are caught and shown as a toast.
            checkout.open(this, options)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("Error: ${e.message}", 3)
        }
    }

    /**
     * Turns the update response into label and value rows and a bundle for TransactionReceipt.
     * Null fields become empty text, and a null amount shows as 0.
     */
    private fun openReceipt(updateBillData: UpdateBillData) {
        val response = arrayListOf<BaseModel>()
        response.add(BaseModel("Txn Id", updateBillData.txnid ?: ""))
        response.add(BaseModel("Provider", updateBillData.providername ?: ""))
        response.add(BaseModel("Mobile", updateBillData.mobile ?: ""))
        response.add(BaseModel("Amount", "\u20b9 " + (updateBillData.amount ?: 0)))
        response.add(BaseModel("Status", updateBillData.status ?: ""))
        response.add(BaseModel("Date Time", updateBillData.created_at ?: ""))

        val bundle = Bundle()
        bundle.putString("status", updateBillData.status ?: "")
        bundle.putString("txnTypeLabel", "Bill Payment")
        bundle.putString("txnType", "billpay")
        // The logo key receives the provider name, not image data.
        bundle.putString("logo", updateBillData.providername ?: "")
        bundle.putString("txnId", updateBillData.txnid ?: "")
        bundle.putString("amount", updateBillData.amount?.toString() ?: "")
        bundle.putString("message", "Payment ${updateBillData.status}")
        // The rows are serialized into a single string extra by toArrayString.
        bundle.putString("response", response.toArrayString())
        openActivity(TransactionReceipt::class.java, bundle)

        // Finishes this activity so that Back from the receipt does not return to the biller list.
        finish()
    }

    /**
     * Builds a form from the biller's custom parameters and validates it before requesting the
     * bill.
     */
    private fun showFetchBillBottomSheet(item: BBPSProviderModel) {
        selectedBiller = item
        val beBinding = LayoutBbpsInputBottomSheetBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(this, R.style.BottomCurvedSheetDialogTheme)
        // The sheet cannot be cancelled, so only imgClose or a valid Continue dismisses it.
        dialog.setCancelable(false)
        dialog.setContentView(beBinding.root)
        beBinding.imgClose.setOnClickListener { dialog.dismiss() }

        inputList.clear()
        val customParams = JSONArray(item.customParamResp!!)
        // Duplicate parameter names produce a single field, and the first occurrence wins. For
        // example, two "Consumer Number" entries give one input.
        val seenParams = mutableSetOf<String>()
        for (index in 0 until customParams.length()) {
            val paramStr = customParams.getString(index)
            val paramObj = JSONObject(paramStr)
            val paramName = paramObj.getString("customParamName")
            if (!seenParams.contains(paramName)) {
                seenParams.add(paramName)
                // Only "District-Discom" with a values array becomes a dropdown. Every other
                // parameter becomes a text field.
                if (paramName == "District-Discom" && paramObj.has("values")) {
                    val valuesArray = paramObj.getJSONArray("values")
                    val dropdownValues = mutableListOf<String>()
                    for (j in 0 until valuesArray.length()) {
                        dropdownValues.add(valuesArray.getString(j))
                    }
                    inputList.add(
                        BBPSValueModel(
                            name = paramName,
                            isDropdown = true,
                            dropdownValues = dropdownValues
                        )
                    )
                } else {
                    // A missing minLength or maxLength is stored as 0. Below, 0 means no minimum
                    // check and no length filter.
                    val minLength = if (paramObj.has("minLength")) paramObj.getInt("minLength") else 0
                    val maxLength = if (paramObj.has("maxLength")) paramObj.getInt("maxLength") else 0
                    inputList.add(
                        BBPSValueModel(
                            name = paramName,
                            minLength = minLength,
                            maxLength = maxLength
                        )
                    )
                }
            }
        }
        val gAdapter = BaseAdapter<BBPSValueModel>()
        // The adapter shows the same list that validation and the request read, so an edit in a
        // row is what gets sent.
        gAdapter.listOfItems = inputList
        gAdapter.holderBinding = { ex, i, binding ->
            binding as ItemBbpsProviderInputBinding
            if (ex.isDropdown) {
                binding.etInput.visibility = View.GONE
                binding.tilDropdown.visibility = View.VISIBLE
                binding.tilDropdown.hint = ex.name
                binding.actvDropdown.hint = ""
                val adapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_dropdown_item_1line,
                    ex.dropdownValues
                )
                binding.actvDropdown.setAdapter(adapter)
                // A threshold of 0 lets the suggestions appear before the user has typed anything.
                binding.actvDropdown.threshold = 0
                binding.actvDropdown.setOnClickListener {
                    binding.actvDropdown.showDropDown()
                }
                binding.actvDropdown.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        binding.actvDropdown.showDropDown()
                    }
                }
                binding.actvDropdown.setOnItemClickListener { _, _, position, _ ->
                    // position is in the list as typed text narrowed it, which the adapter holds.
                    ex.value = adapter.getItem(position)!!
                    // Passing false for filtering keeps the chosen text from narrowing the
                    // suggestions again.
                    binding.actvDropdown.setText(ex.value, false)
                    binding.actvDropdown.showDropDown()
                    binding.tilDropdown.isHintEnabled = false // Hide hint when option selected
                }
                // Restores an earlier choice when the row is bound again.
                if (ex.value.isNotEmpty()) {
                    binding.actvDropdown.setText(ex.value, false)
                }
            } else {
                binding.tilDropdown.visibility = View.GONE
                binding.etInput.visibility = View.VISIBLE
                binding.etInput.hint = ex.name
                // The input type depends on the parameter name. Consumer Number takes digits only,
                // while City, VRN, consumer type and names starting with "Vehicle" get
                // word-capitalized text.
                when {
                    ex.name.equals("Consumer Number", ignoreCase = true) -> {
                        binding.etInput.inputType = android.text.InputType.TYPE_CLASS_NUMBER
                        binding.etInput.keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789")
                    }

                    ex.name.equals("City", ignoreCase = true) ||
                            ex.name.equals("VRN", ignoreCase = true) ||
                            ex.name.equals("Consumer Type( LT/ HT )", ignoreCase = true) -> {
                        binding.etInput.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        binding.etInput.keyListener = android.text.method.TextKeyListener.getInstance(
                            false,
                            android.text.method.TextKeyListener.Capitalize.WORDS
                        )
                    }

                    ex.name?.startsWith("Vehicle", ignoreCase = true) == true -> {
                        binding.etInput.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        binding.etInput.keyListener = android.text.method.TextKeyListener.getInstance(
                            false,
                            android.text.method.TextKeyListener.Capitalize.WORDS
                        )
                    }
                }
                // The length filter applies only when maxLength is above 0. For example, a
                // maxLength of 10 stops input at ten characters.
                if (ex.maxLength > 0) {
                    binding.etInput.filters = arrayOf(android.text.InputFilter.LengthFilter(ex.maxLength))
                }
                // Every edit is written into the model the row shows now (the view's tag), through
                // one watcher per view. Validation and the fetch request read inputList, not the views.
                val watched = binding.etInput.tag != null
                binding.etInput.tag = ex
                // The tag is set before setText, so on a reused view the watcher's echo of this
                // setText writes ex.value back into ex itself and not into the model the view
                // showed before.
                binding.etInput.setText(ex.value)
                if (!watched) binding.etInput.afterTextChanged { (binding.etInput.tag as BBPSValueModel).value = it }
            }
        }
        // Checks fields in inputList order and stops at the first failure. A blank value fails,
        // and so does one shorter than minLength: with minLength 10, "12345" shows the
        // minimum-length toast. If VM.isValidMobileNumber rejects the mobile number, the sheet
        // stays open.
        beBinding.btnContinue.setOnClickListener {
            var allValid = true
            for (obj in inputList) {
                if (obj.value.isBlank()) {
                    showToast("Please enter ${obj.name}", 2)
                    allValid = false
                    break
                }
                if (obj.minLength > 0 && obj.value.length < obj.minLength) {
                    showToast("${obj.name} should be at least ${obj.minLength} characters", 2)
                    allValid = false
                    break
                }
            }
            if (allValid) {
                val mobile = beBinding.etInputMobile.getString()
                if (VM.isValidMobileNumber(mobile)) {
                    // A new object per fetch keeps fields from an earlier pay request out of this
                    // one.
                    fetBillParamObj = JSONObject()
                    fetchBillCallApi(mobile, "${item.bbpsId}")
                    dialog.dismiss()
                }
            }
        }
        gAdapter.viewHolder = { ItemBbpsProviderInputBinding.inflate(LayoutInflater.from(it.context), it, false) }
        beBinding.rvInput.adapter = gAdapter
        dialog.show()
    }

    /**
     * Builds the fetch request around the current inputList and sends it. Each tag is a
     * BBPSValueModel as Gson maps it.
     */
    private fun fetchBillCallApi(mobile: String, pId: String) {
        fetBillParamObj.put("type", "fetchBill")
        fetBillParamObj.put("mobileNo", mobile)
        fetBillParamObj.put("providerId", pId)
        val tagsArray = JSONArray(Gson().toJson(inputList))
        fetBillParamObj.put("customerParamsRequest", JSONObject().apply {
            put("tags", tagsArray)
        })

        Print.P("Fetch Bill API Params => $fetBillParamObj")
        viewModel.fetchBill(fetBillParamObj)
    }

    /**
     * Shows the fetched bill with an editable amount that starts at the fetched amount.
     */
    private fun showPayBillBottomSheet(item: BBPSFetchedBill) {
        val beBinding = LayoutBottomSheetFetchedBillBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(this, R.style.BottomCurvedSheetDialogTheme)
        dialog.setCancelable(false)
        dialog.setContentView(beBinding.root)
        beBinding.imgClose.setOnClickListener { dialog.dismiss() }
        beBinding.tvBillDate.text = item.billDate
        beBinding.tvBillNo.text = item.billNumber
        beBinding.tvCustomer.text = item.customerName
        beBinding.tvPeriod.text = item.billPeriod
        beBinding.tvDueDate.text = item.dueDate
        // The amount stays editable, so the amount sent may differ from the fetched one.
        beBinding.etAmount.setText(item.amount)
        beBinding.btnContinue.setOnClickListener {
            // The fetched amount must be due and the amount sent, from etAmount, above zero.
            // A null or non-numeric fetched amount throws.
            val dueAmount = item.amount!!.toDouble()
            // For example, a fetched "0" shows "Bill is not due". A fetched "450.00" with an empty
            // or zero entry asks for an amount, and with "450" it proceeds.
            if (dueAmount > 0) {
                if ((beBinding.etAmount.getString().toDoubleOrNull() ?: 0.0) <= 0) {
                    showToast("Please enter amount", 2)
                    return@setOnClickListener
                }
                payBillApiCall(beBinding.etPin.getString(), beBinding.etAmount.getString(), item)
                dialog.dismiss()
            } else {
                showToast("Bill is not due", 3)
            }
        }
        dialog.show()
    }

    /**
     * Extends the fetch request in place, so it must run after fetchBillCallApi. type is
     * overwritten to payBill, and the other fetch fields remain.
     */
    private fun payBillApiCall(pin: String, amount: String, bill: BBPSFetchedBill) {
        // fetBillParamObj: { "type":"fetchBill", "mobileNo": ..., "providerId": ..., "customerParamsRequest": { "tags": [...] } }
        fetBillParamObj.put("type", "payBill")
        fetBillParamObj.put("amount", amount)
        // Missing bill fields are sent as the text "null", not as JSON null.
        fetBillParamObj.put("billId", bill.billId ?: "null")
        fetBillParamObj.put("refId", bill.refId ?: "null")
        // Get number0 from customerParamsRequest.tags[0].value
        var number0Value = ""
        // number0 is the value of the first tag, which is the first entry of inputList. Missing
        // tags, or a first tag without a value, give an empty string.
        try {
            val customerParamsReq = fetBillParamObj.optJSONObject("customerParamsRequest")
            val tagsArray = customerParamsReq?.optJSONArray("tags")
            if (tagsArray != null && tagsArray.length() > 0) {
                val firstTag = tagsArray.getJSONObject(0)
                number0Value = firstTag.optString("value", "")
            }
        } catch (e: Exception) {
            number0Value = ""
        }
        fetBillParamObj.put("number0", number0Value)
        fetBillParamObj.put("billerId", bill.billerId ?: "null")
        fetBillParamObj.put("billDate", bill.billDate ?: "null")
        fetBillParamObj.put("billNumber", bill.billNumber ?: "null")
        fetBillParamObj.put("billPeriod", bill.billPeriod ?: "null")
        fetBillParamObj.put("dueDate", bill.dueDate ?: "null")
        fetBillParamObj.put("customerName", bill.customerName ?: "null")
        // Keeps the amount the user confirmed for this payment.
        invoiceAmount = amount
        Print.P("Pay Bill API Params => $fetBillParamObj")
        // The response arrives through payBillRes, whose observer starts Checkout.
        viewModel.payBill(fetBillParamObj)
    }
}
