/*
 * Builds the Retrofit service for the marketplace API and reuses it until the base URL stored by
 * SessionManager changes, then rebuilds the whole client stack.
 */
package com.example.data.api

import android.content.Context
import com.example.data.pref.SessionManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiClient(private val context: Context) {
    private val sessionManager = SessionManager(context)

    /**
     * Set together with cachedUrl, so a cached service always matches the URL it was built for.
     */
    private var cachedService: MarketplaceApiService? = null
    private var cachedUrl: String? = null

    /**
     * Synchronized so concurrent callers cannot build two services or see the cache half-updated.
     */
    @Synchronized
    fun getApiService(): MarketplaceApiService {
        // Read on each call, so a changed API URL takes effect on the next call.
        val currentUrl = sessionManager.getApiUrl()

        if (cachedService != null && cachedUrl == currentUrl) {
            return cachedService!!
        }

        // Request and response bodies carry passwords, so only request lines and status codes are logged
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()

        // Retrofit rejects a base URL that does not end in a slash; the relative paths in
        // MarketplaceApiService resolve against it.
        val retrofit = Retrofit.Builder()
            .baseUrl(currentUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        cachedUrl = currentUrl
        cachedService = retrofit.create(MarketplaceApiService::class.java)
        return cachedService!!
    }
}
