/*
 * Creates Retrofit REST proxies whose requests go to the base URL in the api_endpoint string
 * resource.
 */
package com.melroria.nyjmall.util;

import android.content.Context;

import com.melroria.nyjmall.R;

import retrofit.RestAdapter;

public class RetrofitUtils {

    /**
     * An ApiUtils interface on the server that the app's api_endpoint setting names.
     */
    public static <T> T createApi(Context context, Class<T> api) {
        // A new adapter is built on every call, and nothing is cached between calls.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_endpoint))
                .build();
        return restAdapter.create(api);
    }
}
