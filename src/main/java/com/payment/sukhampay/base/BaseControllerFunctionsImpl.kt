/*
 * Gives screens three optional setup hooks, each empty unless overridden.
 */
package com.payment.sukhampay.base

interface BaseControllerFunctionsImpl {
    fun onInit(){}
    fun setUpClicks(){}
    fun addObservers(){}
}
