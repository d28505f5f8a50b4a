/*
 * Hosts the bottom-navigation shell: it swaps fragments into R.id.container, records the shown
 * screen in fragPosition, and on back returns to home before asking whether to exit. onCreate also
 * subscribes to a messaging topic, sends a one-off home-data request whose result is only logged,
 * and on Android 13+ asks for the notification permission. onInit shows HomeFrag first, and
 * setUpClicks wires the navigation bar and the floating button.
 */
package com.payment.sukhampay.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.payment.sukhampay.R
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseActivity
import com.payment.sukhampay.databinding.ActivityHomeMainBinding
import com.payment.sukhampay.ui.auth.sukhampayApiClient
import com.payment.sukhampay.ui.fragment.AffiliateFrag
import com.payment.sukhampay.ui.fragment.HomeFrag
import com.payment.sukhampay.ui.fragment.ProfileFrag
import com.payment.sukhampay.ui.fragment.ServiceFrag
import com.payment.sukhampay.ui.report.ReportBottomSheet
import com.payment.sukhampay.util.extension.subscribeTopic
import com.payment.sukhampay.viewmodels.HomeVM
import kotlinx.coroutines.launch
import android.util.Log
import payment.app.courier.model.request.HomeRequest
import payment.app.courier.model.request.Meta
import payment.app.courier.network.ApiService

class MainActivity : BaseActivity() {
    /**
     * Index of the shown screen: 0 home, 1 reports, 2 affiliate, 3 services, 4 profile.
     * backClickEvents only checks whether it is 0.
     */
    private var fragPosition = 0
    private val binding: ActivityHomeMainBinding by lazy(LazyThreadSafetyMode.NONE){
        ActivityHomeMainBinding.inflate(layoutInflater)
    }
    private var viewModel: HomeVM? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        subscribeTopic("ipay_general")
        // Call the home API when the activity loads
        lifecycleScope.launch {
            val service = sukhampayApiClient.getClient().create(ApiService::class.java)
            val header = AppPref.getValue("apptoken")

            val requestBody = HomeRequest(
                Meta("1.3", "android", "", "")
            )

            try {
                val response = service.getHomeData( "Bearer $header", requestBody)

                if (response.isSuccessful) {
                    // The body is read as a raw string only for logging; nothing here parses or
                    // displays it.
                    val body = response.body()?.string()

                    Log.d("HOME_SUCCESS", body ?: "null")

                } else {
                    val errorMsg = response.errorBody()?.string() ?: "unknown error"
                    Log.e("HOME_ERROR", errorMsg)
                }

            } catch (e: Exception) {
                Log.e("HOME_EXCEPTION", e.message ?: "error")
            }
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip
        // this. The request is made only while the permission is not granted, and 101 is the
        // request code for the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    101
                )
            }
        }
    }
    override fun onInit() {
        viewModel = ViewModelProvider(this).get(HomeVM::class.java)
        // HomeFrag is shown first to match fragPosition's initial value of 0.
        setCurrFragment(HomeFrag.newInstance())
    }

    override fun setUpClicks() {
        // Returning true marks the tapped item as selected. Ids that selectFragment does not match
        // leave the current fragment in place.
        binding.bottomNavigationView.setOnItemSelectedListener {
            selectFragment(it.itemId)
            return@setOnItemSelectedListener true
        }

        binding.fabButton.setOnClickListener {
            // This sets position 2 without changing the bar's selected item. A later back press
            // therefore resets the bar to home through backClickEvents.
            fragPosition = 2
            setCurrFragment(AffiliateFrag.newInstance(0))
        }
    }


    /**
     * replace removes whatever fragment is in the container. The transaction is not added to the
     * back stack, so tab history is handled by backClickEvents.
     */
    private fun setCurrFragment(fragment: Fragment) {
        val transition = supportFragmentManager.beginTransaction()
        transition.replace(R.id.container, fragment)
        transition.commit()
    }

    /**
     * Maps a menu id to a fragment and a position. setSelected is passed only to
     * ServiceFrag.newInstance.
     */
    fun selectFragment(id: Int, setSelected: Int = 0, isFromOther: Boolean = false){
        when (id) {
            R.id.home -> {
                fragPosition = 0
                setCurrFragment(HomeFrag.newInstance())
            }

            R.id.customer -> {
                fragPosition = 1
                setCurrFragment(ReportBottomSheet())
            }

            R.id.service -> {
                fragPosition = 3
                setCurrFragment(ServiceFrag.newInstance(setSelected))
            }

            R.id.more -> {
                fragPosition = 4
                setCurrFragment(ProfileFrag.newInstance())
            }
        }
    }

    override fun backPressedEvent(): Boolean {
        backClickEvents()
        return false
    }

    private fun backClickEvents() {
        // On any screen but home, setting selectedItemId fires the item-selected listener, which
        // calls selectFragment(R.id.home) and shows HomeFrag. On home, a dialog that cannot be
        // cancelled asks before finishing.
        if (fragPosition != 0){
            fragPosition = 0
            binding.bottomNavigationView.selectedItemId = R.id.home
        }else {
            MaterialAlertDialogBuilder(this)
                .setTitle("Confirmation")
                .setMessage("Really want to exit form app?")
                .setPositiveButton("Yes") { dialog, _ ->
                    dialog.dismiss()
                    // finish closes only this activity.
                    finish()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }
}
