/*
 * Adds the tracking id, build channel and app id headers from Constants to each request in the
 * OkHttp chain, then forwards the rebuilt request.
 */
package io.ubt.alaeat.customer.api;

import io.ubt.alaeat.customer.Constants;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * HeaderInterceptor 为每个请求添加公共请求头
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Request is immutable, so newBuilder makes a copy, and addHeader appends next to any
        // header of the same name.
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("tid", Constants.getGoogleTrackingId());
        builder.addHeader("channel", Constants.getBuildName());
        builder.addHeader("orgId", Constants.getAppId());
        return chain.proceed(builder.build());
    }
}
