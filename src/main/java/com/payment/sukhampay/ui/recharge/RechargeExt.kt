/*
 * Fills lists of recharge choices through BaseAdapter in two forms. rowList shows rows of label
 * and value inside a recycler view the caller owns. pickerSheet opens a bottom sheet that holds
 * its own list. The public functions only pick the form and say how one item fills its row, and
 * every tap hands the chosen item to the caller's onSelect.
 */
package com.payment.sukhampay.ui.recharge

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.payment.sukhampay.R
import com.payment.sukhampay.base.BaseAdapter
import com.payment.sukhampay.databinding.IpayRecieptRowBinding
import com.payment.sukhampay.databinding.ItemBankListBinding
import com.payment.sukhampay.model.CircleModel
import com.payment.sukhampay.model.OperatorModel
import com.payment.sukhampay.model.RechargePlanModel
import com.payment.sukhampay.model.RechargePlanTypeModel
import com.payment.sukhampay.util.extension.gone
import com.payment.sukhampay.util.extension.rupee
import com.payment.sukhampay.util.extension.setOperatorLogo

/**
 * Rows of label and value in the recycler view; a tap hands on the row's item.
 */
private fun <T> rowList(
    items: List<T>, recyclerView: RecyclerView, onSelect: (T) -> Unit, bind: (T, IpayRecieptRowBinding) -> Unit
) {
    // No layout manager is set here, so the caller's recycler view must already have one; each
    // call replaces any earlier adapter.
    recyclerView.adapter = BaseAdapter<T>().apply {
        listOfItems = items
        viewHolder = { IpayRecieptRowBinding.inflate(LayoutInflater.from(it.context), it, false) }
        holderBinding = { item, _, row ->
            bind(item, row as IpayRecieptRowBinding)
            row.root.setOnClickListener { onSelect(item) }
        }
    }
}

/**
 * Category rows show only their label, as wide as the text, with extra space at the end.
 */
fun initCategoryExt(types: List<RechargePlanTypeModel>, recyclerView: RecyclerView, onSelect: (RechargePlanTypeModel) -> Unit) =
    rowList(types, recyclerView, onSelect) { type, row ->
        row.root.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // 16 dp in pixels: at a density of 3.0 the end padding is 48 px, and toInt drops any
        // fraction.
        val space = (16 * row.root.resources.displayMetrics.density).toInt()
        row.root.setPaddingRelative(row.root.paddingStart, row.root.paddingTop, space, row.root.paddingBottom)
        row.tvLbl.text = type.rechargeType
        row.tvValue.gone()
    }

fun initPlanListExt(plans: List<RechargePlanModel>, recyclerView: RecyclerView, onSelect: (RechargePlanModel) -> Unit) =
    rowList(plans, recyclerView, onSelect) { plan, row ->
        row.tvLbl.text = rupee(plan.amount.orEmpty())
        // Joins whichever of validity and short description are present: "28 days" and "1.5GB/day"
        // give "28 days | 1.5GB/day", and a lone validity shows by itself.
        row.tvValue.text = listOfNotNull(plan.validity, plan.shortDesc).joinToString(" | ")
    }

/**
 * A bottom sheet listing the items; picking one closes it and hands the item on.
 */
private fun <T> pickerSheet(activity: Activity, items: List<T>, onSelect: (T) -> Unit, bind: (T, ItemBankListBinding) -> Unit) {
    val dialog = BottomSheetDialog(activity, R.style.BottomCurvedSheetDialogTheme)
    // The sheet's list is built in code, so it needs the LinearLayoutManager on the next line
    // before it shows any row.
    val list = RecyclerView(activity)
    list.layoutManager = LinearLayoutManager(activity)
    list.adapter = BaseAdapter<T>().apply {
        listOfItems = items
        viewHolder = { ItemBankListBinding.inflate(LayoutInflater.from(it.context), it, false) }
        holderBinding = { item, _, row ->
            bind(item, row as ItemBankListBinding)
            row.root.setOnClickListener {
                // The sheet is dismissed before onSelect runs, so the sheet is already closing
                // when the callback opens another screen.
                dialog.dismiss()
                onSelect(item)
            }
        }
    }
    dialog.setContentView(list)
    dialog.show()
}

fun operatorBottomSheetExt(activity: Activity, operators: List<OperatorModel>, onSelect: (OperatorModel) -> Unit) =
    pickerSheet(activity, operators, onSelect) { operator, row ->
        row.bankName.text = operator.name
        row.imgLogo.setOperatorLogo(operator.logo)
    }

fun circleBottomSheetExt(activity: Activity, circles: List<CircleModel>, onSelect: (CircleModel) -> Unit) =
    pickerSheet(activity, circles, onSelect) { circle, row ->
        row.bankName.text = circle.name
        // Circles have no logo, so the image view is removed from the row.
        row.imgLogo.gone()
    }
