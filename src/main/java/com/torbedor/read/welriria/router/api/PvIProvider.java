package com.torbedor.read.welriria.router.api;

/**
 * 暴露出的服务,可以通过path进行获取
 */
public interface PvIProvider {
}
