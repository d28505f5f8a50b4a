/*
 * Feeds slider images to a RecyclerView-backed view and keeps its own mutable copy of the items.
 * Callers push data through submitList, which replaces the whole list and redraws every row. Each
 * row loads its image URL with Glide.
 */
package com.payment.sukhampay.app

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.payment.sukhampay.databinding.ItemSliderBinding
import com.payment.sukhampay.model.SliderModel

class SliderAdapter : RecyclerView.Adapter<SliderAdapter.SliderVH>() {

    private val list = arrayListOf<SliderModel>()

    /**
     * Clearing and then adding copies newList's items, so later additions or removals in the
     * caller's list do not reach the adapter. No finer change set is computed, so every row is
     * redrawn.
     */
    fun submitList(newList: List<SliderModel>) {
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }

    inner class SliderVH(val binding: ItemSliderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: SliderModel) {
            // A gray color fills the image while it loads, and a red one shows if loading fails.
            Glide.with(binding.root.context)
                .load(item.imgUrl)
                .placeholder(android.R.color.darker_gray)
                .error(android.R.color.holo_red_dark)
                .into(binding.imgSlider)

            binding.root.setOnClickListener {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderVH {
        val binding = ItemSliderBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return SliderVH(binding)
    }

    override fun getItemCount(): Int {
        Log.d("SLIDER_DEBUG", "Item count: ${list.size}")
        return list.size
    }

    override fun onBindViewHolder(holder: SliderVH, position: Int) {
        Log.d("SLIDER_DEBUG", "Binding position: $position")
        holder.bind(list[position])
    }
}
