package com.torbedor.read.welriria.network;

/**
 * Http请求方式
 */
public enum HttpMethod {
    /**
     * POST请求
     */
    POST,

    /**
     * GET请求
     */
    GET
}
