package com.dravito.fsrhilmkapp.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created holder for the single Retrofit service bound to the app's own API base URL.
 */
public class NetworkUtils {
    private static NetworkUtils sInstance = null;
    private APIServes mNetworkRequests;

    private NetworkUtils() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        // Only request lines and status codes, so credentials and tokens stay out of the log
        interceptor.level(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        // Retrofit requires the base URL to end with "/" for relative endpoint paths to resolve
        // under it. Callbacks are posted to the main thread, where LiveData and Toasts need them.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        mNetworkRequests = retrofit.create(APIServes.class);
    }

    /**
     * The check-then-create is unsynchronised, so two threads calling at once can each build a
     * client.
     */
    public static NetworkUtils getsInstance() {
        if (sInstance == null)
            sInstance = new NetworkUtils();

        return sInstance;
    }


    public APIServes getNetworkRequests() {
        return mNetworkRequests;
    }

    /**
     * The API's base URL, which also serves the uploaded pictures (api/Core/Download?id=); the
     * system property "api.base.url" overrides the default address.
     */
    public static String baseUrl() {
        return System.getProperty("api.base.url", "https://api.dream-interpret.example/");
    }
}
