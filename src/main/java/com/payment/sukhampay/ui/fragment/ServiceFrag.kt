/*
 * Shows HomeVM's service groups and scrolls to the index passed to newInstance. Each services
 * update sets a new adapter and then scrolls again. requireArguments throws unless the fragment
 * was made through newInstance.
 */
package com.payment.sukhampay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.payment.sukhampay.app.ServiceParentAdapter
import com.payment.sukhampay.base.BaseFragment
import com.payment.sukhampay.databinding.FragmentListBinding
import com.payment.sukhampay.viewmodels.HomeVM

/**
 * The service tab: the service groups, opened at the group it is given.
 */
class ServiceFrag : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentListBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentListBinding.bind(view)
        val viewModel = ViewModelProvider(this)[HomeVM::class.java]
        viewModel.servicesRes.observe(viewLifecycleOwner) {
            binding.rvList.adapter = ServiceParentAdapter(it)
            // The index counts from zero, so newInstance(2) shows the third group; because this
            // runs on every update, the list returns to that group each time.
            binding.rvList.scrollToPosition(requireArguments().getInt(SELECTED))
        }
        viewModel.getServices()
    }

    companion object {
        private const val SELECTED = "setSelected"

        fun newInstance(setSelected: Int) = ServiceFrag().apply {
            arguments = Bundle().apply { putInt(SELECTED, setSelected) }
        }
    }
}
