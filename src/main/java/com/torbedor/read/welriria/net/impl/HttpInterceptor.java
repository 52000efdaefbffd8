package com.torbedor.read.welriria.net.impl;

import app.net.http.HttpRequest;
import app.net.http.HttpResponse;

import java.io.IOException;

/**
 * 拦截器链的设计，类似于okHttp的拦截器。
 */
public interface HttpInterceptor {
    /**
     * Implementations read the current request from chain.request() and continue the chain with
     * proceed.
     */
    HttpResponse intercept(HttpInterceptor.Chain chain) throws IOException;

    /**
     * 链式调用的请求接口
     */
    public interface Chain {
        HttpResponse proceed(HttpRequest request) throws IOException;
        HttpRequest request();
    }

}
