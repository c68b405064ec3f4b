/*
 * Declares one Retrofit call that posts form-encoded fields to the token endpoint and emits the
 * parsed KeycloakToken through an RxJava Observable. Every field has a default, so a caller may
 * pass nothing and get the built-in values.
 */
package ru.taltavia.faktura.multibank.network

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiKeycloak {
    @FormUrlEncoded
    @POST("token")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun grantNewAccessToken(
        @Field("scope") code: String = "openid",
        @Field("redirect_uri") post: String = "https://yandex.ru",
        @Field("username") name: String = "demo_user",
        @Field("password") pass: String = "YOUR_PASSWORD",
        @Field("grant_type") type: String = "password",
        @Field("client_id") id: String = "YOUR_CLIENT_ID",
        @Field("client_secret") secret: String = "YOUR_CLIENT_SECRET"
    ): Observable<KeycloakToken>
}
