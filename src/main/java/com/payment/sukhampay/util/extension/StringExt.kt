/*
 * Formats rupee amounts, matches transaction status strings against fixed sets whatever their
 * case, and reads trimmed text from an EditText.
 */
package com.payment.sukhampay.util.extension

import android.widget.EditText
import java.util.Locale

fun String.capFirstLetter() = replaceFirstChar { it.titlecase(Locale.ROOT) }

fun rupee(amount: String) = "\u20b9 $amount"

/**
 * A number shows with two decimals, anything else as given.
 */
fun String.formatCurrency() = rupee(toDoubleOrNull()?.let { String.format(Locale.ENGLISH, "%.2f", it) } ?: this)

fun String.isPendingTxn() = lowercase(Locale.ROOT) in setOf("pending", "999", "initiated", "initiate")

fun String.isSuccessTxn() = lowercase(Locale.ROOT) in setOf("success", "00", "10000")

fun isBlank(value: String?) = value.isNullOrBlank()

fun getString(editText: EditText) = editText.text.toString().trim()

/**
 * Without this name, the extension and the top-level getString(EditText) compile to the same JVM
 * static signature and clash.
 */
@JvmName("getStringOf")
fun EditText.getString() = getString(this)
