package com.payment.sukhampay.network

import com.payment.sukhampay.model.CircleModel
import com.payment.sukhampay.model.OperatorModel

/**
 * Lists kept for the life of the process.
 */
object LocalCache {
    val CIRCLE_DATA = arrayListOf<CircleModel>()
    val OPERATOR_DATA_MOBILE = arrayListOf<OperatorModel>()
    val OPERATOR_DATA_DTH = arrayListOf<OperatorModel>()
}
