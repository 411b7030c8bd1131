/*
 * Holds one Retrofit instance, built on the first getInstance call and reused afterwards. Its
 * OkHttp client carries a logging interceptor and a second interceptor that rebuilds each request
 * before passing it on.
 */
package com.galvenix.pingmasternetworktools.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static RetrofitClient instance = null;
    private final Retrofit retrofit;

    /**
     * Returns the singleton instance of RetrofitClient
     */
    public static RetrofitClient getInstance() {
        // The instance is created on the first call and the same object is returned on every later
        // call.
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    private RetrofitClient() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Every IpApiService method passes an absolute @Url, which Retrofit uses in place of this
        // base URL.
        retrofitBuilder.baseUrl("http://service.example");
        retrofitBuilder.client(createHttpClient());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofit = retrofitBuilder.build();
    }

    private OkHttpClient createHttpClient() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        Interceptor rewriteBodyInterceptor = chain -> chain.proceed(chain.request().newBuilder().build());
        // At Level.NONE the logging interceptor writes nothing.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(logInterceptor);
        builder.addInterceptor(rewriteBodyInterceptor);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        return builder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
