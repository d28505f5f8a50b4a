package payment.app.common.cnetwork.pluto

import android.view.View

/**
 * The hook of the Pluto on-device debugger, which no registry here serves: this is the form a
 * build without Pluto has, and it does nothing.
 */
fun View.plutoConfig() {}
