/*
 * Shows the user's stored name, mobile and email. The values are read from AppPref once, in
 * onCreateView, so a value stored later appears only when the view is rebuilt. A key never set
 * shows as empty text.
 */
package com.payment.sukhampay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseFragment
import com.payment.sukhampay.databinding.FragmentProfileBinding

/**
 * The more tab: the stored user's name, mobile and email.
 */
class ProfileFrag : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentProfileBinding.inflate(inflater, container, false)
        binding.tvName.text = AppPref.getValue("user_name")
        binding.tvMobile.text = AppPref.getValue("user_mobile")
        binding.tvEmail.text = AppPref.getValue("user_email")
        return binding.root
    }

    companion object {
        fun newInstance() = ProfileFrag()
    }
}
