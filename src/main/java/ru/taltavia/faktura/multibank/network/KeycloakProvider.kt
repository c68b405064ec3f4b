/*
 * Builds and caches one Retrofit client of ApiKeycloak with plain Gson, RxJava 2 adapters and
 * 60-second timeouts, but without the session interceptor that ApiProvider adds. The URL is
 * recomputed from Request.getBaseUrl() on each get, and a new client is built only when it differs
 * from the cached one; the method is synchronized, so the cached pair stays consistent.
 */
package ru.taltavia.faktura.multibank.network

import com.google.gson.Gson

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ru.taltavia.faktura.network.request.Request

import java.util.concurrent.TimeUnit

/**
 * The token service of the investing partner. Its "token" endpoint lies under the bank server's
 * address, in KEYCLOAK_PATH.
 */
object KeycloakProvider {
    private const val KEYCLOAK_PATH = "keycloak/"
    private const val TIMEOUT_SECONDS = 60L

    private var api: ApiKeycloak? = null
    private var baseUrlOfApi: String? = null

    @JvmStatic
    @Synchronized
    fun get(): ApiKeycloak {
        val base = Request.getBaseUrl()
        // A slash goes between the server address and KEYCLOAK_PATH when missing, and
        // KEYCLOAK_PATH's own trailing slash satisfies Retrofit.
        val url = (if (base.endsWith("/")) base else "$base/") + KEYCLOAK_PATH
        api?.let { if (url == baseUrlOfApi) return it }
        val created = Retrofit.Builder()
            .baseUrl(url)
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiKeycloak::class.java)
        api = created
        baseUrlOfApi = url
        return created
    }
}
