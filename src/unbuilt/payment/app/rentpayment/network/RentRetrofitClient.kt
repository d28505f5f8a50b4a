/*
 * Builds the rent payment ApiService on top of the shared Retrofit client setup, with a fixed base
 * URL.
 */
package payment.app.rentpayment.network

import javax.inject.Inject

import payment.app.common.clistner.BaseRepoListener
import payment.app.common.cnetwork.BaseRetrofitClient
import payment.app.common.cutils.Print

/**
 * Retrofit client for the rent payment API.
 */
class RentRetrofitClient @Inject constructor(repoListener: BaseRepoListener) : BaseRetrofitClient(repoListener) {

    /**
     * Each read logs the URL, calls provideOkHttpClient and provideRetrofit again, and creates a
     * fresh ApiService proxy.
     */
    val apiService: ApiService
        get() {
            Print.log("BaseUrl https://client.rentpay.example/")
            return provideRetrofit(
                provideOkHttpClient(),
                "https://client.rentpay.example/"
            ).create(ApiService::class.java)
        }


}
