/*
 * Robolectric tests for three smaller screens. The contact screen's dial, mail and close actions
 * are built from stored user details. The wallet QR screen shows shop details, loads its image
 * from a bad and a good URL, and shares a PNG. The intro screen opens with an empty content area.
 * The QR tests count shown dialogs before and after launch, so each wait is tied to the loader
 * that launch opened.
 */
package com.payment.sukhampay.ui

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.payment.sukhampay.BackendTest
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.contentView
import com.payment.sukhampay.databinding.ActivityLoadWalletQrBinding
import com.payment.sukhampay.databinding.ActivitySupportBinding
import com.payment.sukhampay.idleMainLooperUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OtherScreensTest : BackendTest() {

    @Test
    fun contactUsDialsAndMailsSupport() {
        // The mail subject is built from the stored name and mobile set here.
        AppPref.setValue("user_name", "Asha Rao")
        AppPref.setValue("user_mobile", "9876543210")
        val contact = Robolectric.buildActivity(ContactUs::class.java).setup().get()
        val binding = ActivitySupportBinding.bind(contact.contentView())
        assertEquals("support@helpdesk.example", binding.tvSupportEmail.text.toString())
        assertEquals("5550100000", binding.tvSupportMobile.text.toString())

        binding.imgCall.performClick()
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100000", dial.dataString)

        binding.imgEmail.performClick()
        val mail = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // SENDTO uses a bare mailto: URI, and the recipient travels in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("support@helpdesk.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Ticket From : Asha Rao (9876543210)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Ticket Description", mail.getStringExtra(Intent.EXTRA_TEXT))

        binding.imgClose.performClick()
        assertTrue(contact.isFinishing)
    }

    private fun openQr(qrUrl: String): Pair<LoadWalletQR, ActivityLoadWalletQrBinding> {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoadWalletQR::class.java)
            .putExtra("qrUrl", qrUrl).putExtra("accountDetails", "A/C 001122 IFSC PAYB0000001")
        // Earlier launches' dialogs stay in the shadow list, so the count before launch confirms
        // exactly one new loader.
        val shown = ShadowDialog.getShownDialogs().size
        val qr = Robolectric.buildActivity(LoadWalletQR::class.java, intent).setup().get()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        val loader = ShadowDialog.getLatestDialog()
        // The loader closes once the image load ends, whether or not an image came back.
        idleMainLooperUntil { !loader.isShowing }
        return qr to ActivityLoadWalletQrBinding.bind(qr.contentView())
    }

    @Test
    fun walletQrShowsTheShopLoadsTheQrAndSharesIt() {
        mapOf("shopname" to "Rao Stores", "address" to "12 MG Road", "city" to "Pune", "state" to "MH",
            "pincode" to "411001", "user_mobile" to "9876543210").forEach { (k, v) -> AppPref.setValue(k, v) }
        // Nothing is expected to answer on port 1, so the load fails and no drawable is set.
        assertNull(openQr("http://127.0.0.1:1/qr.png").second.imgQRCode.drawable)
        val (qr, binding) = openQr(backend.baseUrl + "img/qr.png")
        assertNotNull(binding.imgQRCode.drawable)
        assertEquals("Rao Stores", binding.tvShop.text.toString())
        assertEquals("12 MG Road, Pune, MH, 411001", binding.tvAddress.text.toString())
        assertEquals("9876543210", binding.tvMerchantNumber.text.toString())
        assertEquals("A/C 001122 IFSC PAYB0000001", binding.tvAccountDetails.text.toString())

        binding.btnShare.performClick()
        // The share goes through a chooser, so the SEND intent itself sits in EXTRA_INTENT.
        val send = shadowOf(qr).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Bytes 1 to 3 of a PNG file read PNG, so this checks that the shared cache file is a PNG
        // image.
        assertEquals("PNG", String(File(qr.cacheDir, uri.lastPathSegment!!).readBytes(), 1, 3))
        binding.imgBack.performClick()
        assertTrue(qr.isFinishing)
    }

    @Test
    fun introOpensWithTheThemesWindowOnly() {
        val intro = Robolectric.buildActivity(IntroSliderActivity::class.java).setup().get()
        assertFalse(intro.isFinishing)
        // The content area has no child, so the activity sets no layout of its own.
        assertEquals(0, intro.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
    }
}
