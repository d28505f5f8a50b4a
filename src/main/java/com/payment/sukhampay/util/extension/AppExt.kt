/*
 * Shared helpers for screens: one Gson instance, launching activities, the dialer and mail
 * intents, topic subscription, a guard that logs failures, and JSON string reads that turn null or
 * missing keys into text.
 */
package com.payment.sukhampay.util.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.payment.sukhampay.model.BaseModel
import org.json.JSONObject

val gSon = Gson()

/**
 * Writes a JSON array whose objects carry the keys status and message.
 */
fun List<BaseModel>.toArrayString(): String = gSon.toJson(this)

fun Activity.openActivity(cls: Class<*>, bundle: Bundle? = null) =
    startActivity(Intent(this, cls).apply { bundle?.let { putExtras(it) } })

/**
 * requireActivity throws when the fragment is not attached.
 */
fun Fragment.openActivity(cls: Class<*>, bundle: Bundle? = null) = requireActivity().openActivity(cls, bundle)

fun openActivity(context: Context, cls: Class<*>) = context.startActivity(Intent(context, cls))

/**
 * ACTION_DIAL only fills in the dialer, so no call permission is needed.
 */
fun dialContactPhone(context: Context, number: String) =
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))

fun composeEmail(context: Context, addresses: Array<String>, subject: String, body: String) =
    context.startActivity(
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, addresses)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
    )

fun subscribeTopic(topic: String) = FirebaseMessaging.getInstance().subscribeToTopic(topic)

/**
 * Runs the block; a failure is logged and goes no further.
 */
fun tryCatchBlock(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.e("tryCatchBlock", e.toString())
    }
}

fun getMessage(json: JSONObject) = getStringVal(json, "message")

/**
 * A missing or null key reads as "".
 */
fun getStringVal(json: JSONObject, key: String): String = if (json.isNull(key)) "" else json.optString(key)

/**
 * Without this JvmName, both getStringVal functions would compile to the same static method
 * signature and clash.
 */
@JvmName("stringValOf")
fun JSONObject.getStringVal(key: String) = getStringVal(this, key)

/**
 * A blank value, including a missing key, becomes "NA".
 */
fun getStringValNA(json: JSONObject, key: String) = getStringVal(json, key).ifBlank { "NA" }
