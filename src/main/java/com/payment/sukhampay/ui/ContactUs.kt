/*
 * Shows a fixed support email and phone number, and wires the call icon to a dialer helper and the
 * email icon to a compose-email helper. All wiring happens in onCreate after the layout is set;
 * setUpClicks is left empty.
 */
package com.payment.sukhampay.ui

import android.os.Bundle
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.databinding.ActivitySupportBinding
import com.payment.sukhampay.util.extension.composeEmail
import com.payment.sukhampay.util.extension.dialContactPhone

class ContactUs : BaseActivity() {
    private val binding: ActivitySupportBinding by lazy(LazyThreadSafetyMode.NONE){
        ActivitySupportBinding.inflate(layoutInflater)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.imgClose.setOnClickListener { closeActivity() }

        // The first element is the email that is shown and mailed to, and the third is the number
        // that is shown and dialed; the second is not read here.
        val adminDetails = Triple("support@helpdesk.example", "5550100000", "5550100000")

        binding.tvSupportEmail.text = adminDetails.first
        binding.tvSupportMobile.text = adminDetails.third
        binding.imgCall.setOnClickListener { dialContactPhone(this,adminDetails.third) }

        val mobile = AppPref.getValue("user_mobile")
        val name = AppPref.getValue("user_name")
        val email = arrayOf(adminDetails.first)
        // Built once in onCreate, so the subject holds the AppPref name and mobile as they were
        // when the screen opened; for example, name "A" and mobile "9" give "Ticket From : A (9)".
        val messageTitle = "Ticket From : $name ($mobile)"
        val message = "Ticket Description"
        binding.imgEmail.setOnClickListener { composeEmail(this, email, messageTitle, message) }

    }

    override fun setUpClicks() {

    }

}
