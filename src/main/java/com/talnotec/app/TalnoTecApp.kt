/*
 * Starts Firebase and Fresco when the process starts, keeps the application and the current screen
 * in static fields, and builds a Retrofit ApiService lazily. The service is rebuilt whenever
 * serverUrl differs from the URL it was built for, so a changed system property takes effect on
 * the next read of apiServiceInstance. Every request it sends passes through userHashInterceptor,
 * which reads the stored user hash at send time, so a hash persisted after sign-up or password
 * reset is used without rebuilding the client.
 */
package com.talnotec.app

import android.app.Application
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.GsonBuilder
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.RxErrorHandlingCallAdapterFactory
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TalnoTecApp : Application() {

    var isLoginUriUsed: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // Both fields are set before anything else, so getInstance() and
        // AccountCredentials.userHash work from here on; getInstance() called earlier throws,
        // because the lateinit field is still unset.
        instance = this
        CurrentContext = this
        // Builds the default Firebase app from string resources only when no Firebase app exists
        // yet, so it is never registered twice.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.firebase_application_id))
                .setApiKey(getString(R.string.firebase_api_key))
                .setProjectId(getString(R.string.firebase_project_id))
                .setDatabaseUrl(getString(R.string.firebase_database_url))
                .build())
        }
        Fresco.initialize(this)
    }

    companion object {
        private lateinit var instance: TalnoTecApp
        private var builtFor: String? = null
        private var apiService: ApiService? = null

        /** The screen currently in front (set by BaseActivity); the application until one is. */
        @JvmStatic
        lateinit var CurrentContext: Context

        @JvmStatic
        fun getInstance(): TalnoTecApp = instance

        /** Server base URL: the system property talnotec.server.url, else ApiService.SERVER_URL. */
        @JvmStatic
        val serverUrl: String
            get() = System.getProperty("talnotec.server.url", ApiService.SERVER_URL)!!

        @JvmStatic
        val apiServiceInstance: ApiService
            /**
             * Synchronized, so two threads reading at once build at most one service for a URL.
             * Example: after talnotec.server.url is set to another host, the next read sees
             * builtFor differ from url and rebuilds; later reads reuse that instance.
             */
            @Synchronized get() {
                val url = serverUrl
                if (apiService == null || builtFor != url) {
                    apiService = Retrofit.Builder()
                        .baseUrl(url)
                        .client(OkHttpClient.Builder().addInterceptor(userHashInterceptor).build())
                        .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                        .build()
                        .create(ApiService::class.java)
                    builtFor = url
                }
                return apiService!!
            }

        /**
         * Signs each request with the stored user hash: as a form field in url-encoded bodies,
         * otherwise as a query parameter (multipart calls also carry it as a part).
         */
        private val userHashInterceptor = Interceptor { chain ->
            val request = chain.request()
            // Read on every request, so signing starts or stops right after persistUserHash or
            // clearAccountCredentials.
            val hash = AccountCredentials.userHash
            // When signed out, with a null or empty hash, the request goes out unchanged.
            if (hash.isNullOrEmpty()) return@Interceptor chain.proceed(request)
            val body = request.body()
            val signed = if (body is FormBody) {
                // Copies each field in its encoded form, so values are not encoded twice, then
                // adds userHash only when the form lacks it; a form already carrying userHash is
                // sent with its own value.
                val form = FormBody.Builder()
                for (i in 0 until body.size()) form.addEncoded(body.encodedName(i), body.encodedValue(i))
                if ((0 until body.size()).none { body.name(it) == USER_HASH }) form.add(USER_HASH, hash)
                request.newBuilder().method(request.method(), form.build()).build()
            } else if (request.url().queryParameter(USER_HASH) == null) {
                request.newBuilder().url(request.url().newBuilder().addQueryParameter(USER_HASH, hash).build()).build()
            } else request
            chain.proceed(signed)
        }

        private const val USER_HASH = "userHash"
    }
}
