package payment.app.courier.network

import javax.inject.Inject

import payment.app.common.clistner.BaseRepoListener
import payment.app.common.cnetwork.BaseRetrofitClient
import payment.app.common.cutils.Print

/**
 * @Description: This retrofit client class which is used to make api calls.
 */
class RetrofitClient @Inject constructor(repoListener: BaseRepoListener) :
    BaseRetrofitClient(repoListener) {

    fun getApiService(): ApiService {
        Print.log("BaseUrl https://api.service.example/")
        // Retrofit rejects a base URL without a trailing slash. The logged literal is separate, so
        // change both together.
        return provideRetrofit(
            provideOkHttpClient(),
            "https://api.service.example/"
        ).create(ApiService::class.java)
    }
}
