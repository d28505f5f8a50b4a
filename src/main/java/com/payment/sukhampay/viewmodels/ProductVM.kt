/*
 * Loads affiliate products for the stored user. One call lists the products of a category and
 * another loads one product's details, and each posts its Gson-parsed result to its own LiveData.
 */
package com.payment.sukhampay.viewmodels

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.payment.sukhampay.app.AppPref
import com.payment.sukhampay.base.BaseViewModel
import com.payment.sukhampay.model.AFProduct
import com.payment.sukhampay.model.AFProductDetails
import com.payment.sukhampay.util.extension.gSon

class ProductVM : BaseViewModel() {
    val afProductRes = MutableLiveData<List<AFProduct>>()
    val afProductDetailsRes = MutableLiveData<AFProductDetails>()

    fun getAffiliateProduct(catId: String) {
        // Both requests read user_id from AppPref at call time, so they use whatever id is stored
        // when the method runs.
        val id = AppPref.getValue("user_id")
        getCall("api/android/user/affiliate/list/product?categoryId=${catId}&userId=${id}") {
            val jData = it.getJSONArray("data")
            val ptype = TypeToken.getParameterized(
                List::class.java, AFProduct::class.java
            ).type
            val list: MutableList<AFProduct> = Gson().fromJson(jData.toString(), ptype)
            afProductRes.postValue(list)
        }
    }

    fun getProductDetails(productId: String) {
        val id = AppPref.getValue("user_id")
        getCall("api/android/user/affiliate/list/productById?productId=${productId}&userId=${id}") {
            // Only the data object is parsed; getJSONObject throws JSONException if the reply
            // lacks it.
            val data = it.getJSONObject("data").toString()
            val ptype = object : TypeToken<AFProductDetails>() {}.type
            val res = gSon.fromJson<AFProductDetails>(data, ptype)
            afProductDetailsRes.postValue(res)
        }
    }

}
