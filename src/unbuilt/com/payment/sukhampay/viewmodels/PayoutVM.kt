/*
 * Backs the payout screens. It loads the bank list through a DAO cache, and sends beneficiary
 * fetch, add or verification, and transfers as POSTs. Most of these go to one transaction
 * endpoint, told apart by a type field. Each reply is parsed and posted to the LiveData for that
 * operation, so a screen can observe each result separately.
 */
package com.payment.sukhampay.viewmodels

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.database.dao.BankListDao
import com.payment.sukhampay.model.BankModel
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.model.BenListModel
import com.payment.sukhampay.model.PayoutTxnModel
import com.payment.sukhampay.util.extension.getMessage
import com.payment.sukhampay.util.extension.getStringVal
import com.payment.sukhampay.util.extension.gSon
import org.json.JSONObject
import payment.app.common.cutils.equalIgnore

class PayoutVM : BaseViewModel() {
    val bankListRes = MutableLiveData<List<BankModel>>()
    val benListRes = MutableLiveData<BenListModel>()
    val addBenRes = MutableLiveData<String>()
    val verifyBenRes = MutableLiveData<BaseModel>()
    val payoutTxnRes = MutableLiveData<PayoutTxnModel>()

    /**
     * Same cache-first pattern: stored banks are posted with no request; otherwise the fetched
     * list is inserted and then posted.
     */
    fun getBankList(dao: BankListDao) {
        if (dao.doesRecordExistForType()) {
            val list: List<BankModel> = dao.getAllItem()
            bankListRes.postValue(list)
        } else {
            getCall("api/android/banklist") {

                val jData = it.getJSONArray("data")
                val ptype = TypeToken.getParameterized(
                    List::class.java, BankModel::class.java
                ).type
                val categories: MutableList<BankModel> = Gson().fromJson(jData.toString(), ptype)
                dao.insertAll(categories)
                bankListRes.postValue(categories)
            }
        }
    }

    fun getBenList(mobile: String) {
        val obj = JSONObject()
        obj.put("mobile", mobile)
        obj.put("type", "fetchbeneficiary")
        postCall("api/android/user/payout/transaction", obj) {
            val data = it.getJSONObject("data").toString()
            val ptype = object : TypeToken<BenListModel>() {}.type
            val res = gSon.fromJson<BenListModel>(data, ptype)
            benListRes.postValue(res)
        }
    }

    fun addBeneficiary(params: JSONObject, type: String) {
        // This writes type into the caller's own params object, so that object still carries the
        // type if reused.
        params.put("type", type)
        postCall("api/android/user/payout/transaction", params) {
            // For accountverification, data.nameInBank and the reply message go into a BaseModel
            // on verifyBenRes. Every other type posts only the message to addBenRes.
            when (type) {
                "accountverification" -> {
                    val obj = it.getJSONObject("data")
                    val name = obj.getStringVal("nameInBank")
                    val res = it.getMessage()
                    verifyBenRes.postValue(BaseModel(name, res))
                }
                else -> addBenRes.postValue(it.getMessage())
            }
        }
    }

    fun payoutTransfer(params: JSONObject, type: String) {
        // A type matching ccloadwallet under equalIgnore goes to the fund move endpoint and all
        // others to the transaction endpoint. Unlike addBeneficiary, type is not added to params
        // here.
        val url = if (type.equalIgnore("ccloadwallet")) {
            "api/android/user/fund/moveFund"
        } else {
            "api/android/user/payout/transaction"
        }
        postCall(url, params) {
            val data = it.getJSONObject("data").toString()
            // This local type is the Gson target and hides the method parameter inside the
            // callback.
            val type = object : TypeToken<PayoutTxnModel>() {}.type
            val res = gSon.fromJson<PayoutTxnModel>(data, type)
            payoutTxnRes.postValue(res)

        }
    }
}
