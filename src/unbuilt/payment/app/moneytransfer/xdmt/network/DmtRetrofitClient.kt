/*
 * Creates a DmtApiService by passing the inherited OkHttp client and a fixed base URL to the
 * inherited Retrofit factory.
 */
package payment.app.moneytransfer.xdmt.network

import javax.inject.Inject
import okhttp3.OkHttpClient
import payment.app.common.clistner.BaseRepoListener
import payment.app.common.cnetwork.BaseRetrofitClient

class DmtRetrofitClient @Inject constructor(private val repoListener: BaseRepoListener) : BaseRetrofitClient(repoListener) {

    /**
     * The getter caches nothing, so every read calls provideOkHttpClient, provideRetrofit and
     * create again.
     */
    val apiService: DmtApiService
        get() {
            val client: OkHttpClient = this.provideOkHttpClient()
            val baseUrl = "https://partner-api.example/"
            val retrofit = provideRetrofit(client,baseUrl)
            return retrofit.create(DmtApiService::class.java)
        }
}
