/*
 * Shows the merchant's shop name, address, mobile and account details beside a QR image, and lets
 * the user share that card as an image. onCreate only sets the layout, onInit fills the fields and
 * setUpClicks wires the buttons. Profile values come from AppPref, while "accountDetails" and
 * "qrUrl" must arrive as intent extras.
 */
package com.payment.sukhampay.ui

import android.os.Bundle
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.databinding.ActivityLoadWalletQrBinding
import com.payment.sukhampay.ui.affliate.otherShareApps
import com.payment.sukhampay.util.ViewSnapUtil
import com.payment.sukhampay.util.extension.loadImageWithCallback

class LoadWalletQR : BaseActivity() {
    private val binding: ActivityLoadWalletQrBinding by lazy(LazyThreadSafetyMode.NONE){
        ActivityLoadWalletQrBinding.inflate(layoutInflater)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

    }

    override fun onInit() {

        val address = AppPref.getValue("address")
        val city = AppPref.getValue("city")
        val state = AppPref.getValue("state")
        val pincode = AppPref.getValue("pincode")
        val firmName = AppPref.getValue("shopname")
        val merchantNumber = AppPref.getValue("user_mobile")

        // The parts are joined with ", " whatever they hold, so an empty city gives text like "A,
        // , S, P".
        binding.tvAddress.text = "$address, $city, $state, $pincode"
        binding.tvShop.text = firmName
        binding.tvMerchantNumber.text = merchantNumber
        binding.tvAccountDetails.text = intent.getStringExtra("accountDetails")

        showLoading()
        // The string template turns a missing qrUrl extra into the text "null". The loading
        // indicator shown just above is hidden only from this callback.
        binding.imgQRCode.loadImageWithCallback("${intent.getStringExtra("qrUrl")}"){
            hideLoading()
        }
    }

    override fun addObservers() {

    }

    override fun setUpClicks() {
        binding.btnShare.setOnClickListener {
            // The Uri that ViewSnapUtil delivers to onImageUri for secInvoice is passed to
            // otherShareApps with the title "Fund Request QR".
            ViewSnapUtil(onImageUri = {
                otherShareApps(this, "Fund Request QR", it)
            }).getViewUri(binding.secInvoice, this)
        }
        binding.imgBack.setOnClickListener { closeActivity() }
    }
}
