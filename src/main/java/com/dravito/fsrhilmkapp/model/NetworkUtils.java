package com.dravito.fsrhilmkapp.model;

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
        // under it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.dream-interpret.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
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

}
