// Replacement for the RetrofitUrlManager library, written for this project: an OkHttp interceptor
// that sends every request to one global domain once one is set. Setting the global domain is how a
// run or test points the SDK at the stand-in server on this machine.
package com.lorlenix.me.jessyan.retrofiturlmanager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUrlManager {
    private static volatile RetrofitUrlManager sInstance;

    // Null until setGlobalDomain runs; requests then keep their own URL.
    private volatile HttpUrl mGlobalDomain;
    private final Interceptor mInterceptor;

    private RetrofitUrlManager() {
        mInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(processRequest(chain.request()));
            }
        };
    }

    public static RetrofitUrlManager getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitUrlManager.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUrlManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds the rewriting interceptor to the builder and returns the same builder.
     */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(mInterceptor);
    }

    /**
     * From now on every request through a client built with {@link #with} goes to this scheme,
     * host and port; its path and query stay as they are. E.g. "http://127.0.0.1:8080/".
     */
    public void setGlobalDomain(String globalDomain) {
        mGlobalDomain = HttpUrl.get(globalDomain);
    }

    private Request processRequest(Request request) {
        HttpUrl domain = mGlobalDomain;
        if (domain == null) {
            return request;
        }
        // Only the scheme, host and port change. Unlike RetrofitUrlManager, no Domain-Name header
        // chooses another domain per request.
        HttpUrl url = request.url().newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
