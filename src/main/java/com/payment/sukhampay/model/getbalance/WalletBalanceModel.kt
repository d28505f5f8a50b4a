/*
 * An empty class with no fields or members.
 */
package com.payment.sukhampay.model.getbalance

class WalletBalanceModel
