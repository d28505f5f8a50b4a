/*
 * Shows grouped services. Each row gives a service's name as a header, above a nested RecyclerView
 * of its sub-services drawn by ServiceChildAdapter.
 */
package com.payment.sukhampay.app

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payment.sukhampay.databinding.ItemHomeServicesBinding
import com.payment.sukhampay.model.ServiceModel

class ServiceParentAdapter(private val list: List<ServiceModel>) :
    RecyclerView.Adapter<ServiceParentAdapter.ParentVH>() {

    inner class ParentVH(val binding: ItemHomeServicesBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ServiceModel) {
            binding.tvServiceHeader.text = item.serviceName

            // A new child adapter is built on every bind because recycled holders move between
            // groups. A null subService list shows an empty inner list instead of failing.
            val childAdapter = ServiceChildAdapter(item.subService ?: emptyList())
            binding.rvItems.adapter = childAdapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentVH {
        val binding = ItemHomeServicesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ParentVH(binding)
    }

    override fun onBindViewHolder(holder: ParentVH, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
