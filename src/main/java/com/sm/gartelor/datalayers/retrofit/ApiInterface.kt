/*
 * Retrofit endpoint: GET /app/getAds with the appKey query parameter, returning an unexecuted Call
 * for AdDataResponse.
 */
package com.sm.gartelor.datalayers.retrofit

import com.common.module.model.AdDataResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInterface {
    @GET("/app/getAds")
    fun getServerAdsUsingAppKey(@Query("appKey") appKey: String): Call<AdDataResponse>

}
