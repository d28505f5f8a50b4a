/*
 * HomeVM sends authenticated requests for the home screen and the payment flows, parses each JSON
 * reply with Gson or small helper functions, and publishes each result on its own MutableLiveData
 * for observers. Most methods pass a relative path and, for POSTs, a JSONObject body to getCall or
 * postCall from BaseViewModel, with a callback that reads the reply. getSlider and getServices
 * instead build their own Volley JsonObjectRequest to "api/v1/home", with a bearer token from
 * AppPref and a "meta" body, and queue it through AppController. Results go out through postValue,
 * which is safe from any thread.
 */
package com.payment.sukhampay.viewmodels

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.app.AppController
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.model.AFDepartment
import com.payment.sukhampay.model.AFFCustomer
import com.payment.sukhampay.model.AepsInitiate
import com.payment.sukhampay.model.BaseModel
import com.payment.sukhampay.model.BenListModel
import com.payment.sukhampay.model.ExtraService
import com.payment.sukhampay.model.FundBankModel
import com.payment.sukhampay.model.GiblModel
import com.payment.sukhampay.model.MatmInitModel
import com.payment.sukhampay.model.ServiceModel
import com.payment.sukhampay.model.SliderModel
import com.payment.sukhampay.model.TransferMode
import com.payment.sukhampay.model.UserBank
import com.payment.sukhampay.model.getbalance.WalletBalanceModel
import com.payment.sukhampay.util.Print
import com.payment.sukhampay.util.extension.getMessage
import com.payment.sukhampay.util.extension.isBlank
import com.payment.sukhampay.util.extension.gSon
import com.payment.sukhampay.util.extension.getStringVal
import com.payment.sukhampay.util.extension.getStringValNA
import java.util.HashMap
import org.json.JSONObject

class HomeVM : BaseViewModel() {

    val servicesRes = MutableLiveData<List<ServiceModel>>()
    val departmentRes = MutableLiveData<List<AFDepartment>>()
    val sliderRes = MutableLiveData<List<SliderModel>>()
    val fundRequestRes = MutableLiveData<String>()
    /**
     * The first list holds the "banks" array and the second the "paymodes" array, both set by
     * getFundBankList.
     */
    val fundBankRes = MutableLiveData<Pair<List<FundBankModel>, List<TransferMode>>>()
    /**
     * The first value is the "totalComm" string and the second the parsed "customerDetails" list.
     */
    val customerRes = MutableLiveData<Pair<String, List<AFFCustomer>>>()
    val walletBalRes = MutableLiveData<WalletBalanceModel>()
    val aepsInitiateRes = MutableLiveData<AepsInitiate>()
    val matmInitiateRes = MutableLiveData<MatmInitModel>()
    val benListRes = MutableLiveData<BenListModel>()
    val ccBenListRes = MutableLiveData<BenListModel>()
    /**
     * getBenList posts the searched mobile number here when txnStatus is "CNF", instead of posting
     * a beneficiary list.
     */
    val newRemitterRes = MutableLiveData<String>()
    /**
     * getCCBenList posts the mobile number here when txnStatus is "RNF".
     */
    val ccNewRemitterRes = MutableLiveData<String>()
    /**
     * Holds the mobile number that was registered together with the server message.
     */
    val remitterRegisterSuccess = MutableLiveData<BaseModel>()
    val ccRemitterRegisterSuccess = MutableLiveData<BaseModel>()
    val ccSettlementRes = MutableLiveData<String>()
    val commissionSettlementRes = MutableLiveData<String>()
    val addUserBankRes = MutableLiveData<String>()
    val userBankRes = MutableLiveData<List<UserBank>>()
    val giblRes = MutableLiveData<GiblModel>()
    val extraServiceRes = MutableLiveData<List<ExtraService>>()
    var extraServiceLink = ""
    /**
     * getFundBankList sets this from "qrBaseUrl". It is a plain field, not LiveData, so nothing is
     * notified when it changes.
     */
    var loadWalletQRString = ""



    fun getSlider() {

        // The token is read once, when the method is called. The request sends that value even if
        // the stored token changes before the request runs.
        val token = AppPref.getToken()
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer $token"
        headers["Content-Type"] = "application/json"
        val jsonObject =  JSONObject()


        val metaObj = JSONObject()
        // The meta block is fixed: the version is hard-coded and latitude and longitude are empty
        // strings.
        metaObj.put("app_version", "1.3")
        metaObj.put("platform", "android")
        metaObj.put("latitude", "")
        metaObj.put("longitude", "")

        jsonObject.put("meta", metaObj)

        val jsonRequest = object : JsonObjectRequest(
            Method.POST,
            AppController.apiBaseUrl("https://client.payhub.example/") + "api/v1/home",
            jsonObject,

            { response ->
                try {
                    val data = response.optJSONObject("data")

                    // Only the "sliders" key is read here, as getServices reads it. If it is absent,
                    // or "data" is missing, nothing is posted and nothing is logged.
                    val slider = data?.optJSONArray("sliders")

                    if (slider != null) {

                        // If any element fails to parse, Gson throws. The catch below then logs
                        // the error and sliderRes is not updated.
                        val list = Gson().fromJson(
                            slider.toString(),
                            Array<SliderModel>::class.java
                        ).toList()

                        sliderRes.postValue(list)
                    }

                } catch (e: Exception) {
                    Log.e("SLIDER_PARSE_ERROR", e.toString())
                }
            },

            { error ->
                Log.e("SLIDER_API_ERROR", error.toString())
            }
        ) {
            // Volley calls getHeaders when it sends the request. Returning the map built above is
            // how the bearer token and content type reach the server.
            override fun getHeaders(): MutableMap<String, String> = headers
        }

        AppController.getInstance().addToRequestQueue(jsonRequest)
    }

    fun aepsInitiate() {
        // The user_id value goes into the query string as it is, without URL encoding.
        getCall("api/android/user/aeps/transaction/initiate?user_id=${AppPref.getValue("user_id")}") {
            val type = object : TypeToken<AepsInitiate>() {}.type
            // getJSONObject throws if "data" is missing or is not an object. Here that differs
            // from the optJSONObject reads in getSlider.
            val data: AepsInitiate = gSon.fromJson(it.getJSONObject("data").toString(), type)
            aepsInitiateRes.postValue(data)
        }
    }

    fun matmInitiate(txnType: String, amount: String) {
        val obj = JSONObject()
        obj.put("txnType", txnType)
        obj.put("amount", amount)
        postCall("api/android/user/matm/transaction/initiate", obj) {
            val type = object : TypeToken<MatmInitModel>() {}.type
            val data: MatmInitModel = gSon.fromJson(it.getJSONObject("data").toString(), type)
            matmInitiateRes.postValue(data)
        }
    }

    fun getBenList(mobile: String) {
        val obj = JSONObject()
        obj.put("mobile", mobile)
        obj.put("type", "fetchbeneficiary")
        // The payout lookup returns either a status that marks a new remitter or a beneficiary
        // list, and both come under the same "data" object.
        postCall("api/android/user/payout/transaction", obj) {
            val data = it.getJSONObject("data")
            // For example, "CNF" posts the mobile number and parses no list. Any other txnStatus
            // value parses "data" as a BenListModel.
            if (getStringVal(data, "txnStatus") == "CNF") {
                newRemitterRes.postValue(mobile)
            } else {
                val type = object : TypeToken<BenListModel>() {}.type
                val data: BenListModel = gSon.fromJson(it.getJSONObject("data").toString(), type)
                benListRes.postValue(data)
            }
        }
    }

    fun getCCBenList(mobile: String) {
        val obj = JSONObject()
        obj.put("mobile", mobile)
        obj.put("type", "verification")
        // This mirrors getBenList, with a different endpoint, a request type of "verification",
        // and "RNF" as the status that routes to the new-remitter path.
        postCall("api/android/xdmt/transaction", obj) {

            val data = it.getJSONObject("data")
            if (getStringVal(data, "txnStatus") == "RNF") {
                ccNewRemitterRes.postValue(mobile)
            } else {
                val type = object : TypeToken<BenListModel>() {}.type
                val data: BenListModel = gSon.fromJson(it.getJSONObject("data").toString(), type)
                ccBenListRes.postValue(data)
            }

        }
    }

    fun registerRemitter(obj: JSONObject, mobile: String) {
        // This changes the caller's JSONObject and overwrites any "type" already in it. The same
        // object then becomes the request body.
        obj.put("type", "registration")
        postCall("api/android/user/payout/transaction", obj) {
            val message = getMessage(it)
            // The mobile number is passed through so the observer knows which number was
            // registered.
            remitterRegisterSuccess.postValue(BaseModel(mobile, message))
        }
    }

    fun registerRemitterCCPay(obj: JSONObject, mobile: String) {
        // This is the same as registerRemitter, but it goes to the xdmt endpoint and posts to
        // ccRemitterRegisterSuccess.
        obj.put("type", "registration")
        postCall("api/android/xdmt/transaction", obj) {
            val message = getMessage(it)
            ccRemitterRegisterSuccess.postValue(BaseModel(mobile, message))
        }
    }

    fun updateMatmTxn(param: JSONObject) {
        // The callback is empty: the reply is ignored and no LiveData is updated.
        postCall("api/android/user/matm/transaction/update", param) {}
    }

    fun updateAepsTxn(param: JSONObject) {
        postCall("api/android/user/aeps/transaction/update", param) {}
    }

    /**
     * This sends the same request as getSlider but also parses "service". Calling both sends two
     * requests and posts sliderRes twice.
     */
    fun getServices() {

        val token = AppPref.getToken()

        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer $token"
        headers["Content-Type"] = "application/json"

        val jsonObject = JSONObject()

        val metaObj = JSONObject()
        metaObj.put("app_version", "1.3")
        metaObj.put("platform", "android")
        metaObj.put("latitude", "")
        metaObj.put("longitude", "")

        jsonObject.put("meta", metaObj)

        val jsonRequest = object : JsonObjectRequest(
            Method.POST,
            AppController.apiBaseUrl("https://client.payhub.example/") + "api/v1/home",
            jsonObject,

            { response ->

                Log.d("API_SUCCESS", "Full Response: ${response.toString(4)}")

                try {

                    val data = response.optJSONObject("data")

                    Log.d("API_DEBUG", "Keys: ${data?.names()}")

                    // ---------------- SERVICES ----------------

                    val service = data?.optJSONArray("service")

                    // A missing service array is only logged and slider parsing still runs. A
                    // parse exception here, though, skips the slider block because both share one
                    // try.
                    if (service != null) {

                        val servicesList = Gson().fromJson(
                            service.toString(),
                            Array<ServiceModel>::class.java
                        ).toList()

                        servicesRes.postValue(servicesList)

                    } else {
                        Log.e("API_ERROR", "service array not found")
                    }

                    // ---------------- SLIDER ----------------

                    val slider = data?.optJSONArray("sliders")

                    if (slider != null) {

                        val sliderList = Gson().fromJson(
                            slider.toString(),
                            Array<SliderModel>::class.java
                        ).toList()

                        Log.d("SLIDER_DEBUG", "Parsed sliders: ${sliderList.size}")

                        sliderRes.postValue(sliderList)

                    } else {
                        Log.e("API_ERROR", "slider array not found")
                    }

                } catch (e: Exception) {
                    Log.e("PARSE_ERROR", e.toString())
                }

            },

            { error ->
                Log.e("API_ERROR", error.toString())
            }
        ) {

            override fun getHeaders(): MutableMap<String, String> {
                return headers
            }
        }

        AppController.getInstance().addToRequestQueue(jsonRequest)
    }

    fun getAffiliateCustomer(id: String) {
        val userId = AppPref.getValue("user_id")
        var url = "api/android/user/affiliate/submitDetailList?userId=$userId"
        // The filter is appended only when id is not blank. For example, id "7" adds
        // "&sellEarnId=7", while a blank id leaves the URL ending at userId.
        if (!isBlank(id)) {
            url += "&sellEarnId=$id"
        }
        getCall(url) {
            val obj = it.getJSONObject("data")
            val json = obj.getJSONArray("customerDetails")
            // getParameterized builds the generic type List<AFFCustomer> at runtime, so Gson can
            // produce typed elements.
            val typeToken = TypeToken.getParameterized(List::class.java, AFFCustomer::class.java)
            val data: MutableList<AFFCustomer> = Gson().fromJson(json.toString(), typeToken.type)

            val stringVal = getStringVal(obj, "totalComm")
            customerRes.postValue(Pair(stringVal, data))

        }
    }

    fun getFundBankList() {
        postCall("api/android/user/fund/banklist", JSONObject()) {
            // "data" must contain both "banks" and "paymodes" arrays. If either is missing,
            // getJSONArray throws and nothing is posted.
            val obj = it.getJSONObject("data")
            val json = obj.getJSONArray("banks")
            val typeToken = TypeToken.getParameterized(List::class.java, FundBankModel::class.java)
            val data: MutableList<FundBankModel> = Gson().fromJson(json.toString(), typeToken.type)
            val json1 = obj.getJSONArray("paymodes")
            val typeToken1 = TypeToken.getParameterized(List::class.java, TransferMode::class.java)
            val data1: MutableList<TransferMode> =
                Gson().fromJson(json1.toString(), typeToken1.type)
            // This field is set before fundBankRes is posted, so an observer reacting to the bank
            // list can already read it.
            loadWalletQRString = getStringValNA(obj, "qrBaseUrl")
            fundBankRes.postValue(Pair(data, data1))
        }
    }

    fun addFundLoadFundRequest(obj: JSONObject) {
        postCall("api/android/user/fund/loadWallet", obj) {
            fundRequestRes.postValue(getMessage(it))
        }
    }

    fun getUserBank() {
        postCall("api/android/user/bankaccount/list", JSONObject()) {
            // Here "data" is read as an array, not as an object holding an array.
            val json = it.getJSONArray("data")
            val typeToken = TypeToken.getParameterized(List::class.java, UserBank::class.java)
            val data: MutableList<UserBank> = Gson().fromJson(json.toString(), typeToken.type)
            userBankRes.postValue(data)
        }
    }

    fun commissionSettlementRequest(obj: JSONObject) {
        Print.P("Before commissionSettlementRequest ============================== ${obj}")
        // commissionSettlementRequest and ccSettlementRequest call the same moveFund endpoint.
        // Only the LiveData that receives the message differs, and the caller's body decides what
        // is moved.
        postCall("api/android/user/fund/moveFund", obj) {
            Print.P("After commissionSettlementRequest ============================== ${it}")
            commissionSettlementRes.postValue(getMessage(it))
        }
    }

    fun ccSettlementRequest(obj: JSONObject) {
        Print.P("Before commissionSettlementRequest ============================== ${obj}")
        postCall("api/android/user/fund/moveFund", obj) {
            Print.P("After commissionSettlementRequest ============================== ${it}")
            ccSettlementRes.postValue(getMessage(it))
        }
    }

    fun addUserBank(obj: JSONObject) {
        postCall("api/android/user/bankaccount/add", obj) {
            addUserBankRes.postValue(getMessage(it))
        }
    }


    fun gibl() {
        val obj = JSONObject()
        obj.put("user_id", AppPref.getValue("user_id"))
        // gibl parses the whole reply into GiblModel, not only its "data" member as the other
        // methods do.
        postCall("api/android/geturl/gibl", obj) {
            Print.P("GIBL ===============================")
            val json = it.toString()
            val type = object : TypeToken<GiblModel>() {}.type
            giblRes.postValue(
                gSon.fromJson(
                    json,
                    type
                )
            )
        }
    }
}
