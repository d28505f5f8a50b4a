/*
 * Shows a flat list of services, one row each with the service's name and an icon loaded by Glide.
 * A tap on a row opens the service's redirect URL through an ACTION_VIEW intent. The list is fixed
 * at construction, and nothing here replaces it or reports changes.
 */
package com.payment.sukhampay.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.payment.sukhampay.R
import com.payment.sukhampay.databinding.ItemHomeServicesChildBinding
import com.payment.sukhampay.model.ServiceModel

class ServiceChildAdapter(
    private val list: List<ServiceModel>
) : RecyclerView.Adapter<ServiceChildAdapter.ChildVH>() {

    inner class ChildVH(val binding: ItemHomeServicesChildBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ServiceModel) {
            binding.tvServiceMore.text = item.serviceName

            // The banking drawable shows until the image at the icon URL has loaded.
            Glide.with(binding.imgIcon.context)
                .load(item.iconUrl)
                .placeholder(R.drawable.icon_banking)
                .into(binding.imgIcon)

            binding.root.setOnClickListener {
                // A tap on an item with no redirect URL does nothing; otherwise the URL goes to
                // whichever app can view it, and a toast tells when no app can.
                item.redirectUrl?.let { url ->
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URI, so catching it keeps the tap from crashing the screen.
                    try {
                        binding.root.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(binding.root.context, "No app can open this link", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildVH {
        val binding = ItemHomeServicesChildBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ChildVH(binding)
    }

    override fun onBindViewHolder(holder: ChildVH, position: Int) {
        // RecyclerView only passes positions from 0 up to getItemCount minus one, so indexing the
        // list directly stays in range.
        holder.bind(list[position])
    }

    override fun getItemCount() = list.size
}
