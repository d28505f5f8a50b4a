/*
 * Adapts any list of items to a RecyclerView, taking the row layout and binding from lambdas the
 * caller sets. viewHolder builds a ViewBinding for each new holder, holderBinding fills it with an
 * item and its position, and the attach and detach callbacks pass holders back. viewHolder and
 * holderBinding must both be set, and viewHolder must return a binding, before rows are created.
 */
package com.payment.sukhampay.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BaseAdapter<T> : RecyclerView.Adapter<BaseAdapter.BaseViewHolder<T>>() {

    var holderBinding: ((item: T, position:Int, binding: ViewBinding) -> Unit)? = null
    var onViewAttachedToWindow: ((holder: BaseViewHolder<T>) -> Unit)? = null
    var onViewDetachedFromWindow: ((holder: BaseViewHolder<T>) -> Unit)? = null
    var viewHolder: ((viewGroup: ViewGroup) -> ViewBinding?)? = null

    /**
     * Assigning a new list redraws every row. A null list makes getItemCount and onBindViewHolder
     * throw.
     */
    var listOfItems: List<T>? = arrayListOf<T>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class BaseViewHolder<T> constructor(private val binding: ViewBinding, private val experssion: (item: T, position:Int, binding: ViewBinding) -> Unit) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: T) {
            // adapterPosition is read at bind time, so the lambda gets the holder's current
            // position.
            experssion.invoke(item,adapterPosition, binding)
        }

        fun getItemView(): ViewBinding = binding
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        viewHolder?.let {
            it(parent)?.let { it1 -> BaseViewHolder(it1, holderBinding!!) }
        }!!

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bind(listOfItems!![position])
    }
    override fun getItemCount(): Int = listOfItems!!.size

    override fun onViewAttachedToWindow(holder: BaseViewHolder<T>) {
        onViewAttachedToWindow?.invoke(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<T>) {
        onViewDetachedFromWindow?.invoke(holder)
    }
}
