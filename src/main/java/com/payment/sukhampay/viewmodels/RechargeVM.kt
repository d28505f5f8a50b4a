/*
 * Loads recharge plans, operators and circles from the backend, and starts and confirms recharges,
 * publishing each parsed result through a LiveData that the screen observes. Each request goes
 * through postCall or getCall from BaseViewModel, and its callback reads the response's "data"
 * field, converts it with Gson, and posts the result. Circles and operators are kept in LocalCache
 * lists: a request is sent only while the matching list is empty, and later calls repost the
 * cached list. A Razorpay payment starts with createRazorpayOrder, and verifyPayment then posts
 * both the transaction and a success flag.
 */
package com.payment.sukhampay.viewmodels

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.model.CircleModel
import com.payment.sukhampay.model.OperatorModel
import com.payment.sukhampay.model.RechargePlanModel
import com.payment.sukhampay.model.RechargePlanTypeModel
import com.payment.sukhampay.model.RechargeTxnModel
import com.payment.sukhampay.network.LocalCache
import com.payment.sukhampay.util.extension.gSon
import com.payment.sukhampay.util.extension.tryCatchBlock
import org.json.JSONObject

class RechargeVM : BaseViewModel() {
    val planTypeListRes = MutableLiveData<List<RechargePlanTypeModel>>()
    val planListRes = MutableLiveData<List<RechargePlanModel>>()
    val operatorRes = MutableLiveData<List<OperatorModel>>()
    val circleRes = MutableLiveData<List<CircleModel>>()
    /**
     * Filled by both recharge and verifyPayment, so an observer receives whichever of those
     * responses arrives last.
     */
    val rechargeTxnRes = MutableLiveData<RechargeTxnModel>()
    val razorpayOrderRes = MutableLiveData<Pair<String, String>>() // orderId, key
    /**
     * True only when the update response's "status" equals "SUCCESS" in any letter case.
     */
    val razorpayVerifyRes = MutableLiveData<Boolean>()

    /**
     * Uses the same endpoint as getPlan but adds the circle, and posts to the same planListRes, so
     * an observer cannot tell which of the two calls produced a list.
     */
    fun getCat(operatorId: String, type: String, circleId: String) {
        val body = JSONObject()
        body.put("operator", operatorId)
        // The type is lowercased before sending, so "MOBILE" goes out as "mobile".
        body.put("type", type.lowercase())
        body.put("circle", circleId)
        
        Log.d("RechargeVM", "API (Category): api/v1/getplan")
        Log.d("RechargeVM", "Request Body: $body")
        
        postCall("api/v1/getplan", body) { response ->
            tryCatchBlock {
                Log.d("RechargeVM", "Raw Response: $response")
                val mList = ArrayList<RechargePlanModel>()
                val arr = response.getJSONArray("data")

                val jsonElement = arr.toString()
                // Generic types are erased at runtime, so the List<RechargePlanModel> type is
                // built explicitly for Gson.
                val listType = TypeToken.getParameterized(MutableList::class.java, RechargePlanModel::class.java).type
                val productList: MutableList<RechargePlanModel> = Gson().fromJson(jsonElement, listType)
                mList.addAll(productList)
                // Posted once filled, as in getPlan.
                planListRes.postValue(mList)
            }
        }
    }

    /**
     * Requests plans for an operator and type without a circle, then posts the parsed list to
     * planListRes.
     */
    fun getPlan(operatorId: String, type: String) {
        val body = JSONObject()
        body.put("operator", operatorId)
        body.put("type", type.lowercase())
        
        Log.d("RechargeVM", "API: api/v1/getplan")
        Log.d("RechargeVM", "Request Body: $body")
        
        postCall("api/v1/getplan", body) { response ->
            tryCatchBlock {
                Log.d("RechargeVM", "Raw Response: $response")
                val arr = response.getJSONArray("data")
                val mList = ArrayList<RechargePlanModel>()
                
                val jsonElement = arr.toString()
                val listType = TypeToken.getParameterized(MutableList::class.java, RechargePlanModel::class.java).type
                val productList: MutableList<RechargePlanModel> = Gson().fromJson(jsonElement, listType)
                mList.addAll(productList)
                planListRes.postValue(mList)
            }
        }
    }

    /**
     * Sends the caller's parameters unchanged and parses the response's "data" object into a
     * RechargeTxnModel.
     */
    fun recharge(param: JSONObject) {
        postCall("api/v1/recharge/ini", param) {
            tryCatchBlock {
                val rechargeTxnModel: RechargeTxnModel =
                    gSon.fromJson(it.getJSONObject("data").toString(), object : TypeToken<RechargeTxnModel>(){}.type)
                rechargeTxnRes.postValue(rechargeTxnModel)
            }
        }
    }

    fun getCircle() {
        // The circle list is fetched only while the cache is null or empty, so it is requested
        // again only if the cache list is still empty.
        if (LocalCache.CIRCLE_DATA.isNullOrEmpty()) {
            getCall("api/v1/circle") {
                val arr = it.getJSONArray("data")
                val jsonElement = arr.toString()
                val listType = TypeToken.getParameterized(MutableList::class.java, CircleModel::class.java).type
                val temList: MutableList<CircleModel> = Gson().fromJson(jsonElement, listType)
                // New items are appended to the shared cache, and the cache list itself is posted
                // rather than a copy.
                LocalCache.CIRCLE_DATA.addAll(temList)
                circleRes.postValue(LocalCache.CIRCLE_DATA)
            }
        } else {
            circleRes.postValue(LocalCache.CIRCLE_DATA)
        }
    }

    fun getOperator(type: String) {
        val body = JSONObject()
        body.put("type", type.lowercase())
        // The comparison is case-sensitive. "MOBILE" uses the mobile cache, while any other value,
        // such as "DTH" or "mobile", uses the DTH cache, and the lowercased type is sent in both
        // branches.
        if (type == "MOBILE") {
            if (LocalCache.OPERATOR_DATA_MOBILE.isNullOrEmpty()) {
                postCall("api/v1/providersList", body) {
                    val arr = it.getJSONArray("data")
                    val jsonElement = arr.toString()
                    val listType = TypeToken.getParameterized(MutableList::class.java, OperatorModel::class.java).type
                    val temList: MutableList<OperatorModel> = Gson().fromJson(jsonElement, listType)
                    LocalCache.OPERATOR_DATA_MOBILE.addAll(temList)
                    operatorRes.postValue(LocalCache.OPERATOR_DATA_MOBILE)
                }
            } else {
                operatorRes.postValue(LocalCache.OPERATOR_DATA_MOBILE)
            }
        } else {
            if (LocalCache.OPERATOR_DATA_DTH.isNullOrEmpty()) {
                postCall("api/v1/providersList", body) {
                    val arr = it.getJSONArray("data")
                    val jsonElement = arr.toString()
                    val listType = TypeToken.getParameterized(MutableList::class.java, OperatorModel::class.java).type
                    val temList: MutableList<OperatorModel> = Gson().fromJson(jsonElement, listType)
                    LocalCache.OPERATOR_DATA_DTH.addAll(temList)
                    operatorRes.postValue(LocalCache.OPERATOR_DATA_DTH)
                }
            } else {
                operatorRes.postValue(LocalCache.OPERATOR_DATA_DTH)
            }
        }
    }

    fun createRazorpayOrder(param: JSONObject) {
        // Posts to the same endpoint as recharge, but reads only "clint_ref_id" as the order id
        // and "key" from the response, and pairs them in that order.
        postCall("api/v1/recharge/ini", param) { response ->
            tryCatchBlock {
                val data = response.getJSONObject("data")
                val orderId = data.getString("clint_ref_id")
                val key = data.getString("key")
                razorpayOrderRes.postValue(Pair(orderId, key))
            }
        }
    }

    fun verifyPayment(orderId: String, paymentId: String, rechargeParams: JSONObject) {
        // The request body carries only the Razorpay order and payment ids.
        val body = JSONObject()
        body.put("razorpay_order_id", orderId)
        body.put("razorpay_payment_id", paymentId)
        
        Log.d("RechargeVM", "VerifyPayment API: api/v1/recharge/update")
        Log.d("RechargeVM", "VerifyPayment Request Body: $body")

        postCall("api/v1/recharge/update", body) { response ->
            tryCatchBlock {
                Log.d("RechargeVM", "VerifyPayment Raw Response: $response")
                // optJSONObject yields null when "data" is missing, so the status flag below is
                // still posted even when no transaction is parsed.
                val dataObj = response.optJSONObject("data")
                if (dataObj != null) {
                    Log.d("RechargeVM", "VerifyPayment Parsed Data: $dataObj")
                    val rechargeTxnModel: RechargeTxnModel =
                        gSon.fromJson(dataObj.toString(), object : TypeToken<RechargeTxnModel>(){}.type)
                    Log.d("RechargeVM", "VerifyPayment RechargeTxnModel: $rechargeTxnModel")
                    rechargeTxnRes.postValue(rechargeTxnModel)
                } else {
                    Log.e("RechargeVM", "VerifyPayment: data object NULL hai!")
                }
                // optString returns an empty string when "status" is absent, which makes the
                // posted flag false.
                val status = response.optString("status")
                Log.d("RechargeVM", "VerifyPayment Status: $status")
                razorpayVerifyRes.postValue(status.equals("SUCCESS", ignoreCase = true))
            }
        }
    }
}
