/*
 * Declares suspend POST endpoints for courier rate lists, courier URLs, tracking status, login and
 * home data, each serialising a request model as its body. Retrofit generates the implementation,
 * so calls must run in a coroutine and check the returned Response before reading its body.
 */
package payment.app.courier.network

import java.util.ArrayList

import okhttp3.ResponseBody

import payment.app.common.cmodel.BaseResponse
import payment.app.courier.model.request.HomeRequest
import payment.app.courier.model.request.LoginRequest
import payment.app.courier.model.request.geturl.GetCourierUrlRequest
import payment.app.courier.model.request.ratelist.GetRateListRequest
import payment.app.courier.model.request.tracklist.TrackStatusRequest
import payment.app.courier.model.response.corurierurl.CourierUrlResponse
import payment.app.courier.model.response.ratelist.CourierRateListData
import payment.app.courier.model.response.tracklist.TrackListData

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * @Description: This is interface of API service which contain the api methods
 */
interface ApiService {

    /**
     * Relative paths like this resolve against the base URL the Retrofit instance was built with.
     */
    @POST("api/android/user/courier/getRatelist")
    suspend fun rateList(@Body rateListRequest: GetRateListRequest): Response<BaseResponse<ArrayList<CourierRateListData>>>

    @POST("api/android/user/courier/getUrl")
    suspend fun courierUrl(@Body courierUrlRequest: GetCourierUrlRequest): Response<CourierUrlResponse>

    @POST("api/android/user/courier/status")
    suspend fun trackStatus(@Body trackStatusRequest: TrackStatusRequest): Response<BaseResponse<ArrayList<TrackListData>>>

    /**
     * Returns the raw body unparsed, so the caller must read and close it.
     */
    @POST("api/v1/login")
    suspend fun loginRaw(@Body body: LoginRequest): Response<ResponseBody>

    /**
     * The token is sent verbatim as the Authorization header, so the caller adds any scheme
     * prefix.
     */
    @POST("home")
    suspend fun getHomeData(
        @Header("Authorization") token: String,
        @Body body: HomeRequest
    ): Response<ResponseBody>
}
