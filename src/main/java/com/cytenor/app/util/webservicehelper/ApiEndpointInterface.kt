/*
 * Retrofit service for the server's account, profile and nearest-driver calls, each returning an
 * RxJava Observable that emits the Gson-parsed body when the call succeeds. Callers build it from
 * the Retrofit that ApiEndPoint.getClient returns and pass the Accept header themselves; the tests
 * send "application/json". The form-encoded POSTs put each Field in the request body, and the
 * profile calls also take an Authorization header that the caller builds.
 */
package com.cytenor.app.util.webservicehelper

import com.cytenor.app.model.Driver
import com.cytenor.app.model.User
import com.cytenor.app.util.apphelper.AppConfigHelper
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * CyteNor server calls, on the paths of AppConfigHelper.
 */
interface ApiEndpointInterface {

    /**
     * grantType defaults to "password", so Kotlin callers may leave it out; Java callers see no
     * default and must pass it.
     */
    @FormUrlEncoded
    @POST(AppConfigHelper.LOGIN_URL)
    fun login(@Header("Accept") accept: String, @Field("username") email: String,
              @Field("password") password: String, @Field("grant_type") grantType: String = "password"): Observable<User>

    @FormUrlEncoded
    @POST(AppConfigHelper.REGISTER_URL)
    fun register(@Header("Accept") accept: String, @Field("name") name: String, @Field("email") email: String,
                 @Field("password") password: String, @Field("phone") phone: String): Observable<User>

    @GET(AppConfigHelper.PROFILE_DATA_URL)
    fun getProfileData(@Header("Accept") accept: String, @Header("Authorization") authorization: String): Observable<User>

    @FormUrlEncoded
    @POST(AppConfigHelper.UPDATE_PROFILE_URL)
    fun updateProfile(@Header("Accept") accept: String, @Header("Authorization") authorization: String,
                      @Field("name") name: String, @Field("email") email: String, @Field("phone") phone: String,
                      @Field("gender") gender: String): Observable<User>

    @FormUrlEncoded
    @POST(AppConfigHelper.RESET_PASSWORD_URL)
    fun resetPAssword(@Header("Accept") accept: String, @Header("Authorization") authorization: String,
                      @Field("new_password") newPassword: String, @Field("old_password") oldPassword: String): Observable<User>

    /**
     * This is the one call here with no headers; the coordinates go as strings in the lat and lon
     * query parameters.
     */
    @GET(AppConfigHelper.GET_NEAREST_DRIVER_URL)
    fun getNearDriver(@Query("lat") lat: String, @Query("lon") lon: String): Observable<Driver>
}
