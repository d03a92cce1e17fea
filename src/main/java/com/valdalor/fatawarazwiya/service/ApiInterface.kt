package com.valdalor.fatawarazwiya.service

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The spreadsheet values service: each list is the sheet range under its own base URL. */
interface ApiInterface {
    @GET("Sheet1")
    fun getFatwaList(@Query("key") key: String): Call<JsonObject>

    @GET("Sheet1")
    fun getMoreApps(@Query("key") key: String): Call<JsonObject>
}
