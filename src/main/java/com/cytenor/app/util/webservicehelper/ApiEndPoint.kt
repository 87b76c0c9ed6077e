package com.cytenor.app.util.webservicehelper

import com.cytenor.app.util.apphelper.AppConfigHelper
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * CyteNor server client. The base URL is AppConfigHelper.BASE_URL unless the system property
 * BASE_URL_PROPERTY names another one (local runs and tests point it at this machine).
 */
object ApiEndPoint {

    const val BASE_URL_PROPERTY = "cytenor.baseUrl"

    fun getClient(): Retrofit? {
        return Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, AppConfigHelper.BASE_URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
