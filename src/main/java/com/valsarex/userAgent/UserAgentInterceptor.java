/*
 * OkHttp interceptor that adds a User-Agent header to requests that lack one. It uses the static
 * ua set from JavaScript, or a fixed fallback while ua is still empty.
 */
package com.valsarex.userAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private final static String PACKAGE_NAME = "PNSHK";
    public static String ua = "";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Requests that already carry a User-Agent header pass through unchanged.
        if (request.headers("User-Agent").isEmpty()) {
            if (!"".equals(ua)) {
                builder.removeHeader("User-Agent").addHeader("User-Agent", ua);
            } else {
                String customUA = PACKAGE_NAME + "/" + "(Android)";
                builder.removeHeader("User-Agent").addHeader("User-Agent", customUA);
            }
        }
        return chain.proceed(builder.build());
    }

    public static String AkamaiSensorData = "";
}
