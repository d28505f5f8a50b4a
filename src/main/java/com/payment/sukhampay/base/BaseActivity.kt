package com.payment.sukhampay.base

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.payment.sukhampay.app.ApiKeys
import com.payment.sukhampay.app.AppPref

/**
 * onInit, addObservers and setUpClicks run once per creation, after the subclass's onCreate has set
 * its content view.
 */
abstract class BaseActivity : AppCompatActivity(), BaseControllerFunctionsImpl {
    private var loader: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!disableCustomBackPress()) {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (backPressedEvent()) closeActivity()
                }
            })
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onInit()
        addObservers()
        setUpClicks()
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }

    /**
     * Back closes the screen when this returns true; a screen that handles back itself returns false.
     */
    open fun backPressedEvent(): Boolean = true

    /**
     * True leaves back to the system's own handling.
     */
    open fun disableCustomBackPress(): Boolean = false

    fun closeActivity() = finish()

    fun showLoading() {
        val dialog = loader ?: Dialog(this).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }.also { loader = it }
        if (!isFinishing) dialog.show()
    }

    fun hideLoading() {
        loader?.dismiss()
    }

    /**
     * type 3 is an error and stays longer on screen.
     */
    fun showToast(msg: String, type: Int = 1) {
        Toast.makeText(this, msg, if (type == 3) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**
     * type 1 success, 2 alert, 3 error; cancelable lets a tap outside close the dialog.
     */
    fun showErrorDialog(msg: String, type: Int, cancelable: Boolean) {
        if (isFinishing) return
        MaterialAlertDialogBuilder(this)
            .setTitle(if (type == 1) "Success" else if (type == 2) "Alert" else "Error")
            .setMessage(msg)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .setCancelable(cancelable)
            .show()
    }

    fun viewModelDefault(viewModel: BaseViewModel) {
        viewModel.loading.observe(this, BaseActivityObserver { if (it) showLoading() else hideLoading() })
        viewModel.errorMessage.observe(this, BaseActivityObserver { showErrorDialog(it.message, 3, true) })
    }

    /**
     * Stores the newest known fix and asks the location providers for a fresh one; without the
     * permission it asks for that instead. showMessage tells the user when no fix is known yet.
     */
    fun getLocationCoordinates(showMessage: Boolean = false) {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_REQUEST
            )
            if (showMessage) showToast("Please allow location access", 2)
            return
        }
        try {
            val manager = getSystemService(LOCATION_SERVICE) as LocationManager
            val providers = manager.getProviders(true)
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { saveLocation(it) }
            if (showMessage && getAppLocationLat().isBlank()) showToast("Fetching location, please try again", 2)
            providers.forEach { manager.requestSingleUpdate(it, { location -> saveLocation(location) }, mainLooper) }
        } catch (e: SecurityException) {
            showToast("Please allow location access", 2)
        }
    }

    private fun saveLocation(location: Location) {
        AppPref.setValue(ApiKeys.LATITUDE_KEY, location.latitude.toString())
        AppPref.setValue(ApiKeys.LONGITUDE_KEY, location.longitude.toString())
    }

    fun getAppLocationLat(): String = AppPref.getValue(ApiKeys.LATITUDE_KEY)

    fun getAppLocationLong(): String = AppPref.getValue(ApiKeys.LONGITUDE_KEY)

    /**
     * Keeps the push token, which the login calls send as uid.
     */
    fun initFirebase() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { AppPref.setValue("app_firebase_token", it) }
    }

    companion object {
        private const val LOCATION_REQUEST = 1001
    }
}
