/*
 * Lazily builds one shared Retrofit on the app's base url and rebuilds it whenever the
 * api.base.url property differs from the value it was last built for. The method is synchronized,
 * so threads get the same instance. The redirect interceptor is added first, so the header and
 * logging interceptors see the rewritten url.
 */
package io.ubt.alaeat.customer.api;

import io.ubt.alaeat.customer.Constants;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * ApiServiceFactory 创建ApiService使用的Retrofit。系统属性api.base.url设置时，所有请求（包括绝对地址）
 * 改发到该地址的scheme/host/port，路径和参数不变。
 */
public class ApiServiceFactory {
    private static Retrofit retrofit;
    private static String builtFor;

    public static synchronized Retrofit retrofit() {
        String override = System.getProperty("api.base.url");
        // Objects.equals also covers null, so setting, changing or clearing the property each
        // cause a rebuild on the next call.
        if (retrofit == null || !Objects.equals(override, builtFor)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (override != null) {
                // HttpUrl.get throws IllegalArgumentException on a malformed override, and the
                // instance is then left unbuilt.
                builder.addInterceptor(new RedirectInterceptor(HttpUrl.get(override)));
            }
            builder.addInterceptor(new HeaderInterceptor());
            builder.addInterceptor(new LoggingInterceptor());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getApiBaseUrl() + "/")
                    .client(builder.build())
                    .build();
            builtFor = override;
        }
        return retrofit;
    }

    private static class RedirectInterceptor implements Interceptor {
        private final HttpUrl target;

        RedirectInterceptor(HttpUrl target) {
            this.target = target;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
