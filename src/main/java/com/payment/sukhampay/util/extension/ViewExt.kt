/*
 * View helpers for showing and hiding views, setting a text color from a resource, and dropping
 * quick repeat clicks. They also forward focus and after-text changes to lambdas, and load images
 * with Glide from a URL, from Base64 data, or as an operator logo with a fallback icon. Each Glide
 * load is started with the target view itself, so the request is tied to that view's host.
 */
package com.payment.sukhampay.util.extension

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.payment.sukhampay.R

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Only VISIBLE or GONE are set, never INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.shouldVisible(show: Boolean) = if (show) visible() else gone()

fun TextView.textColor(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

/**
 * A second tap within a second of the last handled one is ignored.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // lastClick lives in this closure, so each call sets up its own clock. It starts at 0, so the
    // first tap passes. Example: taps at t, t+400 and t+1000 ms run the first and third only,
    // because a skipped tap does not move lastClick.
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= 1000) {
            lastClick = now
            onSafeClick(it)
        }
    }
}

fun EditText.onFocusChange(onChange: (Boolean) -> Unit) = setOnFocusChangeListener { _, hasFocus -> onChange(hasFocus) }

/**
 * Marks the field active, for a background that shows it.
 */
fun View.setupActiveBg(active: Boolean) {
    isActivated = active
}

fun EditText.afterTextChanged(afterChange: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Runs with the whole current text after every edit, including edits made through setText.
        override fun afterTextChanged(s: Editable?) = afterChange(s.toString())
    })
}

/**
 * onLoaded runs when the load ends, whether it worked or not.
 */
fun ImageView.loadImageWithCallback(url: String, onLoaded: () -> Unit) {
    Glide.with(this).load(url).listener(object : RequestListener<Drawable> {
        // Both callbacks return false, so Glide still sets the error or the loaded drawable on the
        // view itself; onLoaded only reports the end.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            onLoaded()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            onLoaded()
            return false
        }
    }).into(this)
}

fun ImageView.loadNetworkImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

fun ImageView.loadBase64Image(data: String) = tryCatchBlock {
    Glide.with(this).load(Base64.decode(data, Base64.DEFAULT)).into(this)
}

/**
 * An operator logo that can't be loaded shows the banking icon.
 */
fun ImageView.setOperatorLogo(logo: String?) {
    // The same icon shows while the load runs and when it fails.
    Glide.with(this).load(logo).placeholder(R.drawable.icon_banking).error(R.drawable.icon_banking).into(this)
}
