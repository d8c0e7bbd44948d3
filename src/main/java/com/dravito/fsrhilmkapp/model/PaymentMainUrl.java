package com.dravito.fsrhilmkapp.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Same construction as NetworkUtils but pointed at the payment gateway's host, giving a separate
 * client for payment calls; the system property "payment.base.url" overrides the default address.
 */
public class PaymentMainUrl {

    private static PaymentMainUrl sInstance = null;
    private APIServes mNetworkRequests;

    private PaymentMainUrl() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        // Only request lines and status codes, so the payment API key stays out of the log
        interceptor.level(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        // The trailing "/" is needed so relative endpoint paths resolve under this host.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("payment.base.url", "https://api.myfatoorah.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        mNetworkRequests = retrofit.create(APIServes.class);
    }

    /**
     * Not synchronised; concurrent first calls may create more than one instance.
     */
    public static PaymentMainUrl getsInstance() {
        if (sInstance == null)
            sInstance = new PaymentMainUrl();

        return sInstance;
    }


    public APIServes getNetworkRequests() {
        return mNetworkRequests;
    }
}
