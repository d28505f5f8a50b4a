/*
 * Fetches transaction reports and single-transaction status from the backend and publishes the
 * parsed results through LiveData for the UI to observe. getTransaction posts a report type to the
 * reports endpoint, then sends the returned txnData array to one of ten list holders, chosen by
 * that same type string. Observers must therefore watch the holder that matches the type they
 * requested. checkStatus sends either a GET status query or a POST bill-payment status call, and
 * both paths end in parseCheckStatusResponse, which fills checkStatusRes. The holders are the only
 * shared state, so a later response replaces an earlier one.
 */
package com.payment.sukhampay.viewmodels

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.model.AEPSTxnModel
import com.payment.sukhampay.model.AEPSWalletTxnModel
import com.payment.sukhampay.model.CheckStatusResponse
import com.payment.sukhampay.model.FundRequestReportModel
import com.payment.sukhampay.model.RechargeReportModel
import com.payment.sukhampay.model.RentPaymentTxnModel
import com.payment.sukhampay.model.ReportBBPSModel
import com.payment.sukhampay.model.ReportMainWalletTxnModel
import com.payment.sukhampay.model.ReportMatmTxnModel
import com.payment.sukhampay.model.ReportPayoutTxnModel
import com.payment.sukhampay.model.TxnMessage
import com.payment.sukhampay.ui.report.mode.DmtTransactionModel

import org.json.JSONObject

import payment.app.common.cutils.Print

class ReportVM : BaseViewModel() {

    /**
     * Each list holder is set only by getTransaction and is never cleared here, so it keeps the
     * last list it received until another matching response arrives.
     */
    val aepsListRes = MutableLiveData<List<AEPSTxnModel>>()
    val aepsWalletListRes = MutableLiveData<List<AEPSWalletTxnModel>>()
    val rechargeListRes = MutableLiveData<List<RechargeReportModel>>()
    val bbpsListRes = MutableLiveData<List<ReportBBPSModel>>()
    val matmListRes = MutableLiveData<List<ReportMatmTxnModel>>()
    val payoutPayRes = MutableLiveData<List<ReportPayoutTxnModel>>()
    val fundRequestRes = MutableLiveData<List<FundRequestReportModel>>()
    /**
     * Shared by mainWalletStatement and commissionWalletStatement, so an observer cannot tell from
     * the value alone which of the two statements it holds.
     */
    val mainWalletRes = MutableLiveData<List<ReportMainWalletTxnModel>>()
    /**
     * Shared by three report types (ccfundsettlement, pgrequest, ccpayoutstatement), all parsed as
     * RentPaymentTxnModel.
     */
    val rentPaymentRes = MutableLiveData<List<RentPaymentTxnModel>>()
    val dmtTransRes = MutableLiveData<List<DmtTransactionModel>>()

    /**
     * Filled by parseCheckStatusResponse from either status path of checkStatus.
     */
    val checkStatusRes = MutableLiveData<CheckStatusResponse>()


    /**
     * The type string does two jobs: it is sent to the server, and it selects which holder the
     * response fills. An unknown type still makes the request, but no branch matches, so nothing
     * is posted.
     */
    fun getTransaction(type: String) {
        Print.log("getTransaction $type")

        val params = JSONObject()

        params.put("type", type)

        // The callback receives the parsed response object. If data or data.txnData is absent, no
        // holder is updated, and observers get no signal at all rather than an empty list.
        postCall("api/v1/reports", params, false, false, null) { jsonObject: JSONObject ->
            if (jsonObject.has("data")) {
                val obj = jsonObject.getJSONObject("data")
                if (obj.has("txnData")) {

                    when (type) {

                        "aepsWalletStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            // A parameterized TypeToken keeps List's element type at runtime. A
                            // plain List class would make Gson produce generic maps instead of
                            // model objects.
                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                AEPSWalletTxnModel::class.java
                            )
                            // Gson is given the array's JSON text, so a txnData of [] yields an
                            // empty list. If txnData is not an array, getJSONArray throws a
                            // JSONException before this line is reached.
                            val data: List<AEPSWalletTxnModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            // postValue may be called from the callback's thread and delivers on
                            // the main thread. Several quick posts can merge, so observers see
                            // only the last one.
                            aepsWalletListRes.postValue(data)
                        }
                        "aepsStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                AEPSTxnModel::class.java
                            )
                            val data: List<AEPSTxnModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            aepsListRes.postValue(data)
                        }

                        "rechargeStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                RechargeReportModel::class.java
                            )
                            val data: List<RechargeReportModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            rechargeListRes.postValue(data)
                        }

                        "matmStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                ReportMatmTxnModel::class.java
                            )
                            val data: List<ReportMatmTxnModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            matmListRes.postValue(data)
                        }

                        "payoutStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                ReportPayoutTxnModel::class.java
                            )
                            val data: List<ReportPayoutTxnModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            payoutPayRes.postValue(data)
                        }

                        "loadWalletRequest" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                FundRequestReportModel::class.java
                            )
                            val data: List<FundRequestReportModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            fundRequestRes.postValue(data)
                        }

                        "mainWalletStatement", "commissionWalletStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                ReportMainWalletTxnModel::class.java
                            )
                            val data: List<ReportMainWalletTxnModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            mainWalletRes.postValue(data)
                        }

                        "ccfundsettlement", "pgrequest", "ccpayoutstatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                RentPaymentTxnModel::class.java
                            )
                            val data: List<RentPaymentTxnModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            rentPaymentRes.postValue(data)
                        }
                        "dmtstatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                DmtTransactionModel::class.java
                            )
                            val data: List<DmtTransactionModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            dmtTransRes.postValue(data)
                        }

                        "billPayStatement" -> {
                            val jsonArray = obj.getJSONArray("txnData")

                            val typeToken = TypeToken.getParameterized(
                                List::class.java,
                                ReportBBPSModel::class.java
                            )
                            val data: List<ReportBBPSModel> =
                                Gson().fromJson(jsonArray.toString(), typeToken.type)

                            bbpsListRes.postValue(data)
                        }

                    }
                }
            }
        }

    }

    /**
     * The defaults apply to any type other than the four listed, so an unrecognized type is
     * treated as a bill-payment status POST.
     */
    fun checkStatus(txnId: String, type: String) {
        var reqType = "POST"
        var url = "api/v1/billpayment/status"

        when (type) {

            "payout" -> {
                // This endpoint spells its query key txnid, while the other three use txnId. The
                // txnId argument is appended after the equals sign at the GET step below.
                reqType = "GET"
                url = "api/android/user/status/payoutStatus?txnid="
            }

            "bbps" -> {
                reqType = "GET"
                url = "api/android/user/status/bbpsStatus?txnId="
            }

            "matm" -> {
                reqType = "GET"
                url = "api/android/user/status/matmStatus?txnId="
            }

            "aeps" -> {
                reqType = "GET"
                url = "api/android/user/status/aepsStatus?txnId="
            }
        }


        // For the GET branches, the transaction id and the stored user id are appended to the
        // query string. For example, type bbps with txnId T1 and user id U9 gives
        // api/android/user/status/bbpsStatus?txnId=T1&userId=U9. The id is appended without URL
        // encoding.
        if (reqType == "GET") {
            val uId = AppPref.getValue("user_id")
            url += txnId + "&userId=" + uId

            getCall(url, false, false, null) {
                parseCheckStatusResponse(it)
            }

        } else {

            // The POST path sends the id in the body under txnid, with the fixed type billStatus.
            val param = JSONObject()
            param.put("txnid", txnId)
            param.put("type", "billStatus")

            postCall(url, param, false, false, null) {
                parseCheckStatusResponse(it)
            }
        }


    }

    /**
     * Builds a CheckStatusResponse from whichever top-level fields are present. Missing statusCode
     * or status leave those properties at whatever CheckStatusResponse sets by default.
     */
    private fun parseCheckStatusResponse(json: JSONObject) {
        val response = CheckStatusResponse()
        if (json.has("statusCode")) {
            response.statusCode = json.getString("statusCode")
        }
        if (json.has("status")) {
            response.status = json.getString("status")
        }
        if (json.has("message")) {
            // getJSONObject requires message to be a JSON object, and throws a JSONException if it
            // is, for example, a plain string.
            val msgObj = json.getJSONObject("message")
            // optString returns an empty string for any missing inner key, so TxnMessage always
            // gets five non-null strings in this fixed order.
            val statuscode = msgObj.optString("statuscode")
            val txnStatus = msgObj.optString("txnStatus")
            val description = msgObj.optString("description")
            val message = msgObj.optString("message")
            val txnid = msgObj.optString("txnid")

            val txnMessage = TxnMessage(
                statuscode,
                txnStatus,
                description,
                message,
                txnid
            )
            response.message = txnMessage
        }
        // The response is posted even when none of the three fields were present, so observers
        // always get a value for a completed status call.
        checkStatusRes.postValue(response)
    }

}
