/*
 * Robolectric tests of the main screen against BackendStub. They cover the home request and its
 * startup side effects, switching tabs through the bottom navigation and the floating button, the
 * exit confirmation on back, and an invalid token. They also check what the home, service, profile
 * and affiliate tabs show. Each test signs in or sets a token before opening MainActivity, because
 * the home call is made as the screen starts. Waits go through idleMainLooperUntil, because
 * network replies come back on other threads and are posted to the main looper.
 */
package com.payment.sukhampay.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.R
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.app.ServiceParentAdapter
import com.payment.sukhampay.app.SliderAdapter
import com.payment.sukhampay.contentView
import com.payment.sukhampay.databinding.ActivityHomeMainBinding
import com.payment.sukhampay.databinding.FragmentListBinding
import com.payment.sukhampay.databinding.FragmentProfileBinding
import com.payment.sukhampay.databinding.IpayRecieptRowBinding
import com.payment.sukhampay.databinding.ItemHomeServicesBinding
import com.payment.sukhampay.idleMainLooperUntil
import com.payment.sukhampay.ui.fragment.AffiliateFrag
import com.payment.sukhampay.ui.fragment.HomeFrag
import com.payment.sukhampay.ui.fragment.ProfileFrag
import com.payment.sukhampay.ui.fragment.ServiceFrag
import com.payment.sukhampay.ui.report.ReportBottomSheet
import com.payment.sukhampay.viewmodels.HomeVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {

    /**
     * setup() takes the activity through resume and makes it visible; the binding is rebuilt from
     * its content view so the test reaches the same views the activity uses.
     */
    private fun openMain(): Pair<MainActivity, ActivityHomeMainBinding> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to ActivityHomeMainBinding.bind(main.contentView())
    }

    /**
     * The fragment now attached to R.id.container, or null when none is.
     */
    private fun MainActivity.tab() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Blocks until the container holds an instance of type, so the fragment transaction and its
     * posted work have run; it fails after the default ten-second timeout.
     */
    private fun MainActivity.showsTab(type: Class<*>) = idleMainLooperUntil { type.isInstance(tab()) }

    @Test
    fun homeCallTabsAndBack() {
        signIn()
        val (main, binding) = openMain()
        // A HOME_SUCCESS log entry is taken as the sign that the home reply has been handled
        // before its side effects are checked.
        idleMainLooperUntil { ShadowLog.getLogsForTag("HOME_SUCCESS").isNotEmpty() }
        assertTrue(backend.requests.contains("POST /home"))
        // The topic subscription and the notification permission request are startup side effects
        // of the main screen.
        assertTrue("ipay_general" in FirebaseMessaging.getInstance().subscribedTopics)
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(main).lastRequestedPermission.requestedPermissions)
        main.showsTab(HomeFrag::class.java)

        // Setting selectedItemId fires the navigation listener as a tap would; the customer item
        // puts ReportBottomSheet in the container.
        binding.bottomNavigationView.selectedItemId = R.id.customer
        main.showsTab(ReportBottomSheet::class.java)
        binding.bottomNavigationView.selectedItemId = R.id.service
        main.showsTab(ServiceFrag::class.java)
        binding.bottomNavigationView.selectedItemId = R.id.more
        main.showsTab(ProfileFrag::class.java)
        // Back from a tab other than home returns to HomeFrag instead of closing the activity.
        main.onBackPressedDispatcher.onBackPressed()
        main.showsTab(HomeFrag::class.java)
        binding.fabButton.performClick()
        main.showsTab(AffiliateFrag::class.java)
        main.onBackPressedDispatcher.onBackPressed()
        main.showsTab(HomeFrag::class.java)

        // Back on the home tab asks for confirmation: the negative button keeps the activity
        // running, and the positive one finishes it.
        main.onBackPressedDispatcher.onBackPressed()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Waits for the dialog to close before checking that the activity is still running.
        idleMainLooperUntil { !confirm.isShowing }
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooperUntil { main.isFinishing }
    }

    @Test
    fun badTokenIsLoggedAndScreenStaysUsable() {
        // The backend rejects this token; the screen is expected to log HOME_ERROR and keep its
        // tabs working.
        AppPref.setToken("not-a-token")
        val (main, binding) = openMain()
        idleMainLooperUntil { ShadowLog.getLogsForTag("HOME_ERROR").isNotEmpty() }
        binding.bottomNavigationView.selectedItemId = R.id.more
        main.showsTab(ProfileFrag::class.java)
        assertFalse(main.isFinishing)
    }

    @Test
    fun homeShowsSlidersAndServicesThatOpenTheirLinks() {
        signIn()
        val (main, _) = openMain()
        main.showsTab(HomeFrag::class.java)
        val home = main.tab()!!.requireView()
        val services = home.findViewById<RecyclerView>(R.id.rvServices)!!
        // The service list fills asynchronously; the backend's home data gives three groups and
        // two sliders.
        idleMainLooperUntil { services.adapter?.itemCount == 3 }
        assertEquals(2, (home.findViewById<RecyclerView>(R.id.rvSlider)!!.adapter as SliderAdapter).itemCount)
        assertTrue(services.adapter is ServiceParentAdapter)

        // A row off screen has no view holder, so scrolling makes the third group bind first.
        services.scrollToPosition(2)
        idleMainLooperUntil { services.findViewHolderForAdapterPosition(2) != null }
        val banking = ItemHomeServicesBinding.bind(services.findViewHolderForAdapterPosition(2)!!.itemView)
        assertEquals("Banking", banking.tvServiceHeader.text.toString())
        idleMainLooperUntil { banking.rvItems.findViewHolderForAdapterPosition(1) != null }
        // Drops activities started earlier, so nextStartedActivity returns only what the taps
        // below open.
        shadowOf(main).clearNextStartedActivities()
        // The first Banking item opens its link with ACTION_VIEW; the second starts nothing.
        banking.rvItems.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://pay.example/service/wallet-qr", opened.dataString)
        banking.rvItems.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the same tap now ends in the no-app toast.
        shadowOf(main.application).checkActivities(true)
        banking.rvItems.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())

        // A new HomeVM fetches sliders by itself; its sliderRes is polled until two items arrive.
        val sliders = HomeVM().apply { getSlider() }.sliderRes
        idleMainLooperUntil { sliders.value?.size == 2 }
    }

    @Test
    fun serviceProfileAndAffiliateTabsShowTheirContent() {
        signIn(name = "Meera Shah", mobile = "9988776655")
        // The email is stored separately, because signIn stores only the token, name, mobile and
        // login flag.
        AppPref.setValue("user_email", "meera@mail.example")
        val (main, binding) = openMain()

        binding.bottomNavigationView.selectedItemId = R.id.more
        main.showsTab(ProfileFrag::class.java)
        val profile = FragmentProfileBinding.bind(main.tab()!!.requireView())
        assertEquals("Meera Shah", profile.tvName.text.toString())
        assertEquals("9988776655", profile.tvMobile.text.toString())
        assertEquals("meera@mail.example", profile.tvEmail.text.toString())

        // Opens the service tab through selectFragment directly rather than through the navigation
        // view.
        main.selectFragment(R.id.service, setSelected = 2)
        main.showsTab(ServiceFrag::class.java)
        val groups = FragmentListBinding.bind(main.tab()!!.requireView()).rvList
        // Waits for three groups and for the last one to be bound, so the list has been laid out.
        idleMainLooperUntil { groups.adapter?.itemCount == 3 && groups.findViewHolderForAdapterPosition(2) != null }

        binding.fabButton.performClick()
        main.showsTab(AffiliateFrag::class.java)
        val products = FragmentListBinding.bind(main.tab()!!.requireView()).rvList
        idleMainLooperUntil { products.adapter?.itemCount == 3 && products.findViewHolderForAdapterPosition(0) != null }
        val first = IpayRecieptRowBinding.bind(products.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals("Smart Watch", first.tvLbl.text.toString())
        // The value reads as a rupee sign, a space and the amount with two decimals.
        assertEquals("\u20b9 1499.00", first.tvValue.text.toString())
    }
}
