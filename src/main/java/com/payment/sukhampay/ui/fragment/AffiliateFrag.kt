/*
 * Lists one category's affiliate products. newInstance stores the category id in the arguments.
 * onViewCreated then asks ProductVM for that category, and each list the view model posts replaces
 * the recycler view's adapter with rows of name and price. Create the fragment only through
 * newInstance, since requireArguments throws when the fragment has no arguments.
 */
package com.payment.sukhampay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.payment.sukhampay.base.BaseAdapter
import com.payment.sukhampay.base.BaseFragment
import com.payment.sukhampay.databinding.FragmentListBinding
import com.payment.sukhampay.databinding.IpayRecieptRowBinding
import com.payment.sukhampay.model.AFProduct
import com.payment.sukhampay.util.extension.formatCurrency
import com.payment.sukhampay.viewmodels.ProductVM

/**
 * The affiliate products of one category, each with its price.
 */
class AffiliateFrag : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentListBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentListBinding.bind(view)
        // ViewModelProvider(this) scopes the view model to this fragment, so a rebuilt view reuses
        // it and its last list.
        val viewModel = ViewModelProvider(this)[ProductVM::class.java]
        viewModel.afProductRes.observe(viewLifecycleOwner) { products ->
            binding.rvList.adapter = BaseAdapter<AFProduct>().apply {
                listOfItems = products
                viewHolder = { IpayRecieptRowBinding.inflate(LayoutInflater.from(it.context), it, false) }
                // The receipt row layout serves here: name goes in the label, and a null price
                // becomes an empty string before formatCurrency.
                holderBinding = { item, _, row ->
                    (row as IpayRecieptRowBinding).tvLbl.text = item.name
                    row.tvValue.text = item.price.orEmpty().formatCurrency()
                }
            }
        }
        // The id is sent as text, so category 12 is requested as "12".
        viewModel.getAffiliateProduct(requireArguments().getInt(CATEGORY).toString())
    }

    companion object {
        private const val CATEGORY = "categoryId"

        fun newInstance(categoryId: Int) = AffiliateFrag().apply {
            arguments = Bundle().apply { putInt(CATEGORY, categoryId) }
        }
    }
}
