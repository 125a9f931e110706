/*
 * Reads each request body and each response body into strings and times the round trip, then
 * returns the response unchanged. Each body is decoded with the charset of its content type, or
 * UTF-8 when none is given. The response body is buffered and read from a copy, so the caller can
 * still consume it.
 */
package io.ubt.alaeat.customer.api;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

/**
 * LoggingInterceptor 读取请求和响应内容
 */
public class LoggingInterceptor implements Interceptor {
    private final Charset utf8Charset = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //日志输入不拦截上传文件方法
        if(request.url().toString().endsWith("uploadFile")){
            return chain.proceed(request);
        }
        long t1 = System.nanoTime();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            // Calling writeTo serialises the whole body into the in-memory buffer, and the request
            // itself is left unchanged.
            requestBody.writeTo(buffer);

            Charset charset = utf8Charset;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(utf8Charset);
            }
            String requestParams = buffer.readString(charset);
        }
        Response response = chain.proceed(request);
        final long timeUseMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1);
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE bytes makes the source pull the entire body into its buffer.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.getBuffer();

        Charset charset = utf8Charset;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(utf8Charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading a clone leaves the original buffer full, so the response returned below still
        // yields every byte to its reader.
        String responseJsonStr = buffer.clone().readString(charset);
        return response;
    }
}
