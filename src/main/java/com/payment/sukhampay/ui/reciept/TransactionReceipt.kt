/*
 * Shows a transaction receipt built from intent extras: the shop details saved in preferences, an
 * operator or bank logo, label/value rows parsed from a JSON array, the amount, the transaction id
 * and a status-driven animation with a message. setData runs in onCreate and renders the first
 * status through setStatusUI. A status-check click sends the id and type to ReportVM, and its
 * checkStatusRes result goes back through the same setStatusUI. Since viewModel is lateinit,
 * onInit has to run before addObservers or any click reaches it. The invoice section can be shared
 * as an image URI or exported as a PDF that is then opened.
 */
package com.payment.sukhampay.ui.reciept

import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.R
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.base.BaseAdapter
import com.payment.sukhampay.databinding.ActivityTxnRecieptBinding
import com.payment.sukhampay.databinding.IpayRecieptRowBinding
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.ui.MainActivity
import com.payment.sukhampay.ui.affliate.otherShareApps
import com.payment.sukhampay.util.Print
import com.payment.sukhampay.util.ViewSnapUtil
import com.payment.sukhampay.util.XMLtoPDF.PdfGenerator
import com.payment.sukhampay.util.XMLtoPDF.PdfGeneratorListener
import com.payment.sukhampay.util.XMLtoPDF.model.FailureResponse
import com.payment.sukhampay.util.extension.isBlank
import com.payment.sukhampay.util.extension.isPendingTxn
import com.payment.sukhampay.util.extension.isSuccessTxn
import com.payment.sukhampay.util.extension.openActivity
import com.payment.sukhampay.util.extension.setOperatorLogo
import com.payment.sukhampay.util.extension.setSafeOnClickListener
import com.payment.sukhampay.util.extension.shouldVisible
import com.payment.sukhampay.util.extension.textColor
import com.payment.sukhampay.util.extension.visible
import com.payment.sukhampay.viewmodels.ReportVM
import kotlin.LazyThreadSafetyMode
import org.json.JSONArray

class TransactionReceipt : BaseActivity() {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the binding should only be read from the UI
     * thread that first inflates it.
     */
    private val binding: ActivityTxnRecieptBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityTxnRecieptBinding.inflate(layoutInflater)
    }

    private lateinit var viewModel: ReportVM
    private lateinit var bundle: Bundle
    private lateinit var transactionId: String
    private lateinit var transactionType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The non-null assertion throws if the activity is started without extras, and setData
        // reads every value from this bundle, so bundle has to be assigned before that call.
        bundle = intent?.extras!!
        setData()
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[ReportVM::class.java]

    }

    override fun addObservers() {
        viewModelDefault(viewModel)

        viewModel.checkStatusRes.observe(this) {
            // The nested txnStatus is used first and the top-level status only as a fallback. The
            // value is lowercased so that, for example, "PENDING" reaches the "pending" branch of
            // setStatusUI.
            val status = it.message?.txnStatus ?: it.status
            // An empty string here makes setStatusUI keep its fixed label text instead of a server
            // message.
            val message = it.message?.description ?: it.message?.message ?: ""
            setStatusUI(status.lowercase(), message)
        }
    }

    override fun setUpClicks() {
        binding.btnCheckStatus.setSafeOnClickListener {
            statusCheck()
        }

        binding.btnShare.setOnClickListener {
            // ViewSnapUtil turns binding.secInvoice into a URI and hands it to this callback,
            // which opens the share sheet.
            ViewSnapUtil() {
                otherShareApps(this, title = "Transaction Invoice", uri = it)
            }.getViewUri(binding.secInvoice, this)
        }

        binding.btnClose.setOnClickListener {
            openActivity(this, MainActivity::class.java)
            // finishAffinity removes this receipt from the task, so pressing back in MainActivity
            // does not come back here.
            finishAffinity()
        }

        binding.btnPdf.setOnClickListener {
            generateInvoice()
        }

        binding.imgBack.setOnClickListener {
            closeActivity()
        }
    }

    private fun setData() {
        var address = AppPref.getValue("address")
        var city = AppPref.getValue("city")
        var state = AppPref.getValue("state")
        var pinCode = AppPref.getValue("pincode")
        var shopName = AppPref.getValue("shopname")
        var mobile = AppPref.getValue("user_mobile")

        var shopDetail = "$address, $city, $state, $pinCode"

        binding.tvAddress.text = shopDetail
        binding.tvShop.text = shopName
        binding.tvMerchantNumber.text = mobile


        val logo = "" + bundle.getString("logo")
        Print.P("LOG : $logo")
        if (!isBlank(logo)) {
            // "BANK" shows the generic banking icon, and any other non-blank value is passed to
            // setOperatorLogo as an operator key.
            when (logo) {
                "BANK" -> {
                    binding.imgLogo.setImageResource(R.drawable.icon_banking)
                }

                else -> {
                    binding.imgLogo.setOperatorLogo(logo)
                }
            }
        }

        val arr = bundle.getString("response")
        transactionType = bundle.getString("txnType") ?: ""
        val isSound = bundle.getString("isSound")
        // The "response" extra must be a JSON array string. Parsing it with JSONArray first means
        // input that is not an array throws here, before Gson maps each element to a BaseModel.
        val jsonArray = JSONArray(arr)
        val dataList: MutableList<BaseModel> = Gson().fromJson(
            jsonArray.toString(),
            TypeToken.getParameterized(List::class.java, BaseModel::class.java).type
        )
        transactionList(dataList)

        val amount = "" + bundle.getString("amount")
        // The top amount is hidden when the value is blank or contains "NA". For example, an
        // amount of "NA" hides it and "150" shows "₹ 150".
        if (!isBlank(amount) && !amount.contains("NA")) {
            binding.tvTopAmount.text = "\u20b9 " + bundle.getString("amount")
            binding.tvTopAmount.visible()
        } else {
            binding.tvTopAmount.visibility = View.GONE
        }

        transactionId = "" + bundle.getString("txnId")
        binding.tvTxnId.text = transactionId
        val status = "" + bundle.getString("status")
        // The button is shown only for a pending status on a supported transaction type.
        // setStatusUI evaluates this again every time the status changes.
        binding.btnCheckStatus.shouldVisible(isCheckStatusPossible(status, transactionType))

        when (status) {
            "success", "00", "10000" -> {
                // A success code plays the sound only when isSound is blank, so a caller passes
                // any non-blank isSound to keep the receipt silent. For example, status "00" with
                // no isSound extra plays the sound.
                if (isBlank(isSound)) {
                    playSound()
                }
            }
        }
        val message = "" + bundle.getString("message")
        setStatusUI(status, message)

    }

    /**
     * The message only replaces the fixed text for pending and failed states. The success branch
     * always shows "Transaction Successful".
     */
    private fun setStatusUI(status: String, message: String = "") {
        binding.btnCheckStatus.shouldVisible(isCheckStatusPossible(status, transactionType))
        if (status.isSuccessTxn()) {
            // Success
            binding.lottie.setAnimation(R.raw.anim_success)
            binding.tvMsg.text = "Transaction Successful"
            binding.tvTopAmount.textColor(R.color.green)
        } else {
            // Pending or failed
            when (status.lowercase()) {
                "pending", "999" -> {
                    binding.lottie.setAnimation(R.raw.payment_pending_file)
                    binding.tvTopAmount.textColor(R.color.amber_A400)
                    binding.tvMsg.text = "Transaction Pending"
                }

                "initiated", "initiate" -> {
                    binding.lottie.setAnimation(R.raw.payment_pending_file)
                    binding.tvTopAmount.textColor(R.color.gray_700)
                    binding.tvMsg.text = "Transaction Pending"
                }

                else -> {
                    binding.lottie.setAnimation(R.raw.anim_failed)
                    binding.tvTopAmount.textColor(R.color.red_A700)
                    binding.tvMsg.textColor(R.color.red_A700)
                    binding.tvMsg.text = "Transaction Failed"
                }
            }

            // A non-blank message from the extras or from the status check replaces the fixed
            // pending or failed label.
            if (!isBlank(message)) {
                binding.tvMsg.text = message
            }
        }
        // The repeat count is set before resuming, so each call plays the newly chosen animation
        // again.
        binding.lottie.repeatCount = 1
        binding.lottie.resumeAnimation()
    }

    private fun generateInvoice() {
        // Renders binding.secInvoice into "transaction_pdf" under the "Transaction" folder and
        // opens the file afterwards. The listener callbacks are empty, so this method reacts to no
        // outcome.
        PdfGenerator.getBuilder()
            .setContext(this)
            .fromViewSource()
            .fromView(binding.secInvoice)
            .setFileName("transaction_pdf")
            .setFolderNameOrPath("Transaction")
            .actionAfterPDFGeneration(PdfGenerator.ActionAfterPDFGeneration.OPEN)
            .build(object : PdfGeneratorListener() {
                override fun onFailure(failureResponse: FailureResponse) {
                }

                override fun onStartPDFGeneration() {
                }

                override fun onFinishPDFGeneration() {
                }
            })
    }

    private fun log(log: String) {
        Log.e("TAG", "LOG : $log")
    }

    private fun playSound() {
        // Each call creates its own player, and that player is released once playback completes.
        val mp = MediaPlayer.create(this, R.raw.reciept_sound)
        mp.start()
        mp.setOnCompletionListener {
            mp.release()
        }
    }

    private fun transactionList(dataList: MutableList<BaseModel>) {
        val adapter = BaseAdapter<BaseModel>()
        adapter.listOfItems = dataList
        // The cast matches the IpayRecieptRowBinding created by the viewHolder factory below. Each
        // row shows the model's status as its label and its message as its value.
        adapter.holderBinding = { model, i, iPayRecieptRowBinding ->
            (iPayRecieptRowBinding as IpayRecieptRowBinding).run {
                tvLbl.text = model.status
                tvValue.text = model.message
            }
        }
        adapter.viewHolder = {
            IpayRecieptRowBinding.inflate(
                LayoutInflater.from(it.context), it,
                false
            )
        }
        binding.rvTransaction.adapter = adapter
    }

    private fun statusCheck() {
        // This sends the id and type that setData stored. The reply arrives through the
        // checkStatusRes observer, not as a return value.
        viewModel.checkStatus(transactionId, transactionType)
    }

    private fun isCheckStatusPossible(status: String, txnType: String): Boolean {
        // Matching is exact and case-sensitive. For example, a pending "AEPS" returns false, and a
        // missing txnType extra (stored as "") also returns false.
        val types = listOf("payout", "aeps", "bbps", "mobile", "dth", "recharge", "matm")
        return status.isPendingTxn() && types.contains(txnType)
    }

}
