package io.ubt.alaeat.customer.api;

import io.ubt.alaeat.customer.Constants;

import j.a0;
import j.c0;
import j.u;

import java.io.IOException;

/**
 * HeaderInterceptor 为每个请求添加公共请求头
 */
public class HeaderInterceptor implements u {
    @Override
    public c0 a(a chain) throws IOException {
        a0.a builder = chain.f().h();
        // These three headers are added to every request that passes through this interceptor,
        // with whatever values Constants returns at call time.
        builder.a("tid", Constants.getTid());
        builder.a("channel", Constants.getChannel());
        builder.a("orgId", Constants.getOrgId());
        return chain.c(builder.b());
    }
}
