/*
 * Drives the bill payment screens. Each public method sends one request through the inherited
 * getCall or postCall, parses the JSON reply with Gson and posts the result to its own LiveData,
 * so observers get nothing until a reply arrives. Provider lists are cached per type in a DAO and
 * fetched only on a miss. The update and status calls are linked only by the transaction id the
 * caller passes in.
 */
package com.payment.sukhampay.viewmodels

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.database.dao.BBPSProviderDao
import com.payment.sukhampay.model.BBPSFetchedBill
import com.payment.sukhampay.model.BBPSProviderModel
import com.payment.sukhampay.model.BillStatusResponse
import com.payment.sukhampay.model.UpdateBillResponse
import com.payment.sukhampay.util.extension.gSon
import org.json.JSONObject
import unnamed.BBPSTxnResponse

class BBPSVM : BaseViewModel() {
    val bbpsProviderRes = MutableLiveData<List<BBPSProviderModel>>()
    val fetchBillRes = MutableLiveData<BBPSFetchedBill>()
    val payBillRes = MutableLiveData<BBPSTxnResponse>()
    val billStatusRes = MutableLiveData<BillStatusResponse>()
    val updateBillRes = MutableLiveData<UpdateBillResponse>()

    /**
     * Cache first: rows already in the DAO for this type are posted with no request. Otherwise the
     * fetched list is stored with insertAll, so the next call for the same type is served locally.
     */
    fun getBBPSProvider(type: String, dao: BBPSProviderDao) {
        if (dao.doesRecordExistForType(type)) {
            val list: List<BBPSProviderModel> = dao.getAllItem(type)
            bbpsProviderRes.postValue(list)
        } else {
            getCall("api/v1/billpayment/provider?type=${type}") {

                val jData = it.getJSONArray("data")
                val ptype = TypeToken.getParameterized(
                    List::class.java, BBPSProviderModel::class.java
                ).type
                val categories: MutableList<BBPSProviderModel> =
                    Gson().fromJson(jData.toString(), ptype)
                dao.insertAll(categories)
                bbpsProviderRes.postValue(categories)
            }
        }
    }

    fun updateBillPayment(txnId: String, razorpayPaymentId: String?) {
        val param = JSONObject()
        param.put("type", "update")
        param.put("txnid", txnId)
        // A null payment id is sent as an empty string, so the request always carries the key.
        param.put("razorpayPaymentId", razorpayPaymentId ?: "")
        postCall("api/v1/billpayment/update", param) { jResponse ->
            val jsonString = jResponse.toString()
            val type = object : TypeToken<UpdateBillResponse>() {}.type
            val res = gSon.fromJson<UpdateBillResponse>(jsonString, type)
            updateBillRes.postValue(res)
        }
    }

    fun checkBillStatus(txnId: String) {
        val param = JSONObject()
        param.put("type", "billStatus")
        param.put("txnid", txnId)
        postCall("api/v1/billpayment/status", param) { jResponse ->
            val jsonString = jResponse.toString()
            val type = object : TypeToken<BillStatusResponse>() {}.type
            val res = gSon.fromJson<BillStatusResponse>(jsonString, type)
            billStatusRes.postValue(res)
        }
    }

    /**
     * Adds fields to the returned data object before parsing, so the parsed bill keeps the
     * request's lookup keys. For example, customerParams [{"value":"9876"}] gives number0 "9876",
     * and an empty array adds no number0.
     */
    fun fetchBill(param: JSONObject) {
        postCall("api/v1/billpayment", param) {
            val obj = it.getJSONObject("data")
            // getJSONArray throws JSONException when data has no customerParams, so the reply must
            // contain the array even if it is empty.
            val array = obj.getJSONArray("customerParams")
            // The first customer parameter is exposed as "number0"
            if (array.length() > 0) {
                val number0 = array.getJSONObject(0).getString("value")
                obj.put("number0", number0)
            }
            if (param.has("providerId")) {
                obj.put("providerId", param.getString("providerId"))
            }
            if (param.has("mobileNo")) {
                obj.put("mobileNo", param.getString("mobileNo"))
            }
            val jsonString = obj.toString()
            val type = object : TypeToken<BBPSFetchedBill>() {}.type
            val res = gSon.fromJson<BBPSFetchedBill>(jsonString, type)
            fetchBillRes.postValue(res)
        }
    }

    fun payBill(param: JSONObject) {
        postCall("api/v1/billpayment/ini", param) {
            val obj = it.getJSONObject("data")
            // A payBillRes update happens only for status SUCCESS, compared ignoring case; any
            // other status leaves observers without one. The parse uses the full response, not
            // data.
            if (it.optString("status").equals("SUCCESS", ignoreCase = true)) {
                val jsonString = it.toString()
                val type = object : TypeToken<BBPSTxnResponse>() {}.type
                val res = gSon.fromJson<BBPSTxnResponse>(jsonString, type)
                payBillRes.postValue(res)
            }
        }
    }
}
