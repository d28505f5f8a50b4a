/*
 * Shows HomeVM's sliders and service groups. Both LiveData values are observed with the view's
 * lifecycle, so updates stop once the view is destroyed. getServices is called after the observers
 * are in place.
 */
package com.payment.sukhampay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.payment.sukhampay.app.ServiceParentAdapter
import com.payment.sukhampay.app.SliderAdapter
import com.payment.sukhampay.base.BaseFragment
import com.payment.sukhampay.databinding.FragmentHomeBinding
import com.payment.sukhampay.viewmodels.HomeVM

/**
 * The home tab: the sliders and the service groups of the home call.
 */
class HomeFrag : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentHomeBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentHomeBinding.bind(view)
        val viewModel = ViewModelProvider(this)[HomeVM::class.java]
        val sliderAdapter = SliderAdapter()
        binding.rvSlider.adapter = sliderAdapter
        // The slider keeps one adapter and takes each new list through submitList, whereas each
        // services update builds a fresh ServiceParentAdapter.
        viewModel.sliderRes.observe(viewLifecycleOwner) { sliderAdapter.submitList(it) }
        viewModel.servicesRes.observe(viewLifecycleOwner) { binding.rvServices.adapter = ServiceParentAdapter(it) }
        viewModel.getServices()
    }

    companion object {
        fun newInstance() = HomeFrag()
    }
}
