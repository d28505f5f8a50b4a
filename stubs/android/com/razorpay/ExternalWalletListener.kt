package com.razorpay

/** Stand-in for Razorpay's external wallet listener; the stand-in checkout offers no wallets. */
interface ExternalWalletListener {
    fun onExternalWalletSelected(walletName: String?, paymentData: PaymentData?)
}
