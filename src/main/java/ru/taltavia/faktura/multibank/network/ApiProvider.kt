/*
 * Builds and caches one Retrofit client of ApiMOBWS with 60-second timeouts, Gson that reads
 * InnerResponse through its own deserializer, and RxJava 2 call adapters. The cache is keyed by
 * base URL, so get rebuilds only when the URL it resolves differs from the one the client was
 * built for. get and changeBaseUrl are synchronized on the companion, which keeps the cached
 * client and its URL consistent.
 */
package ru.taltavia.faktura.multibank.network

import com.google.gson.GsonBuilder

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ru.taltavia.faktura.network.AbstractSession
import ru.taltavia.faktura.network.request.Request
import ru.taltavia.faktura.utils.CoreApp

import java.util.concurrent.TimeUnit

/**
 * The Retrofit side of the bank's API. It talks to the same server as the requests
 * (Request.getBaseUrl()) until changeBaseUrl points it elsewhere.
 */
class ApiProvider {

    companion object {
        private const val TIMEOUT_SECONDS = 60L

        /**
         * Override set by changeBaseUrl; while null, get follows Request.getBaseUrl() on every
         * call.
         */
        private var baseUrl: String? = null
        private var api: ApiMOBWS? = null

        /**
         * The API for the current base URL; built on first use and again after the URL changes.
         */
        @JvmStatic
        @Synchronized
        fun get(): ApiMOBWS {
            val url = withSlash(baseUrl ?: Request.getBaseUrl())
            // Both URLs are compared after withSlash, so a base URL with or without its trailing
            // slash reuses the same client.
            api?.let { if (url == baseUrlOfApi) return it }
            val created = Retrofit.Builder()
                .baseUrl(url)
                .client(
                    OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(Interceptor { chain -> chain.proceed(withSession(chain.request())) })
                        .build()
                )
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder().registerTypeAdapter(InnerResponse::class.java, InnerResponse.Deserializer()).create()
                    )
                )
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiMOBWS::class.java)
            // api and baseUrlOfApi are set together under the lock, so the check above always
            // compares against the URL this client was built for.
            api = created
            baseUrlOfApi = url
            return created
        }

        private var baseUrlOfApi: String? = null

        @JvmStatic
        @Synchronized
        fun changeBaseUrl(newBaseUrl: String) {
            // The next get sees the new URL and builds a new client; clients already handed out
            // keep the old one.
            baseUrl = newBaseUrl
        }

        /**
         * The fields every call of the API sends, as the requests send them by default: the
         * session (once there is one) and the language of the answers. Retrofit refuses null
         * values, so an absent session is left out.
         */
        @JvmStatic
        fun generateCommonInfo(): MutableMap<String, String?> {
            // The locale is "ru" when CoreApp.isRu() holds and "en" for every other language.
            val info = hashMapOf<String, String?>("locale" to if (CoreApp.isRu()) "ru" else "en")
            AbstractSession.getSessionId()?.takeIf { it.isNotEmpty() }?.let { info["sessionId"] = it }
            return info
        }

        /**
         * getAlias and getInvestingPromoToClient send no common fields, so every call also carries
         * the session (once there is one) in its query.
         */
        private fun withSession(request: okhttp3.Request): okhttp3.Request {
            val session = AbstractSession.getSessionId()
            // A request that already names a sessionId keeps its own, and with no session the
            // request goes out unchanged.
            if (session.isNullOrEmpty() || request.url().queryParameter("sessionId") != null) return request
            return request.newBuilder().url(request.url().newBuilder().addQueryParameter("sessionId", session).build()).build()
        }

        /**
         * Retrofit rejects a base URL without a trailing slash, so one is added when it is
         * missing.
         */
        private fun withSlash(url: String) = if (url.endsWith("/")) url else "$url/"
    }
}
