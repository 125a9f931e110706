package io.ubt.alaeat.customer.api;

import j.a0;
import j.b0;
import j.c0;
import j.d0;
import j.u;
import j.v;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import k.f_2;
import k.h_2;

/**
 * LoggingInterceptor 读取请求和响应内容
 */
public class LoggingInterceptor implements u {
    private final Charset utf8Charset = Charset.forName("UTF-8");

    @Override
    public c0 a(a chain) throws IOException {
        a0 request = chain.f();
        //日志输入不拦截上传文件方法
        if(request.j().toString().endsWith("uploadFile")){
            return chain.c(request);
        }
        long t1 = System.nanoTime();
        b0 requestBody = request.a();
        if (requestBody != null) {
            f_2 buffer = new f_2();
            // The body is written into a separate buffer, so the request sent afterwards still
            // carries its full body.
            requestBody.g(buffer);

            Charset charset = utf8Charset;
            v contentType = requestBody.b();
            if (contentType != null) {
                charset = contentType.b(utf8Charset);
            }
            String requestParams = buffer.a0(charset);
        }
        c0 response = chain.c(request);
        final long timeUseMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1);
        d0 responseBody = response.b();
        h_2 source = responseBody.n();
        // This buffers the whole response body. Cloning the buffer below leaves the original bytes
        // unread for the caller.
        source.p(Long.MAX_VALUE);
        f_2 buffer = source.d();

        Charset charset = utf8Charset;
        v contentType = responseBody.f();
        if (contentType != null) {
            try {
                charset = contentType.b(utf8Charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        end:
        {
            String responseJsonStr = buffer.clone().a0(charset);
            return response;
        }
    }
}
