/*
 * Declares Retrofit POST endpoints under json/, each emitting an ApiResponse that wraps the parsed
 * body through an RxJava Observable. Five calls take a free-form FieldMap, so the caller chooses
 * the field names. Two bind named fields, and one sends no fields at all.
 */
package ru.taltavia.faktura.multibank.network

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

import ru.taltavia.faktura.multibank.model.Alias
import ru.taltavia.faktura.multibank.model.DocsToSign
import ru.taltavia.faktura.multibank.model.LoginResponse
import ru.taltavia.faktura.multibank.model.Me2MeRequestForm
import ru.taltavia.faktura.multibank.model.Me2MeSetDefAccForm
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult

interface ApiMOBWS {
    /**
     * Retrofit throws an IllegalArgumentException when a FieldMap holds a null value, even though
     * the map type allows nulls.
     */
    @FormUrlEncoded
    @POST("json/login")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun login(@FieldMap params: Map<String, String?>): Observable<ApiResponse<LoginResponse>>

    @FormUrlEncoded
    @POST("json/searchTemplatesAndServices")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun searchPayment(@FieldMap params: Map<String, String?>): Observable<ApiResponse<SearchPaymentsResult>>

    /**
     * The bank id is sent as one named field, converted to its string form.
     */
    @FormUrlEncoded
    @POST("json/getAlias")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getAlias(@Field("bankId") id: Long): Observable<ApiResponse<Alias>>

    @FormUrlEncoded
    @POST("json/getDocsToSign")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getDocsToSign(@FieldMap params: Map<String, String?>): Observable<ApiResponse<DocsToSign>>

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("json/getInvestingPromoToClient")
    fun registerInvestingClient(): Observable<ApiResponse<String>>

    @FormUrlEncoded
    @POST("json/ackPushMessage")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun acceptedPushMessage(
        @Field("instanceId") instanceId: String?,
        @Field("messageId") messageId: String?,
        @Field("userId") customerAlias: String?,
        @Field("latitude") lat: Double?,
        @Field("longitude") lng: Double?,
        @Field("accuracy") accuracy: Float?
    ): Observable<ApiResponse<String>>

    /**
     * Both me2me calls send caller-built field maps and differ only in path and response type.
     */
    @FormUrlEncoded
    @POST("json/me2meRequestForm")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getMe2MeRequestForm(@FieldMap params: Map<String, String?>): Observable<ApiResponse<Me2MeRequestForm>>

    @FormUrlEncoded
    @POST("json/me2meSetDefAccForm")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun getMe2MeSetDefAccForm(@FieldMap params: Map<String, String?>): Observable<ApiResponse<Me2MeSetDefAccForm>>
}
