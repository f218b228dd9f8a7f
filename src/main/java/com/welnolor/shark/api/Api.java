package com.welnolor.shark.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welnolor.shark.MyApplication;
import com.welnolor.shark.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one ApiService. The base URL is the setting "base_url" of "system.config".
 */
public enum Api {
    INSTANCE;

    private static final String TAG = "Api";

    private ApiService apiService;
    private String baseUrl;

    /**
     * Built on first use, and again only when the base URL setting has changed.
     */
    public synchronized ApiService getApiService() {
        String url = getSetting("base_url", R.string.base_url);
        if (apiService == null || !url.equals(baseUrl)) {
            Log.d(TAG, "getApiService: " + url);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient.Builder().build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
            baseUrl = url;
        }
        return apiService;
    }

    /**
     * A setting of "system.config", or the string resource given as its default.
     */
    public static String getSetting(String key, int defaultResId) {
        Context context = MyApplication.getInstance();
        return context.getSharedPreferences("system.config", Context.MODE_PRIVATE)
                .getString(key, context.getString(defaultResId));
    }

    public static boolean checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
