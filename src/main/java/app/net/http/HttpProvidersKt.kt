/*
 * Gets the http and fetcher services from the router by path; the find variants return null when
 * the provider is missing or of the wrong type, and the get variants throw instead.
 */
@file:JvmName("HttpProvidersKt")

package app.net.http

import com.torbedor.read.welriria.net.api.PvHttpBuildException
import com.torbedor.read.welriria.net.api.PvIHttp
import com.torbedor.read.welriria.router.api.PvRouter

/**
 * Throws NullPointerException here, unlike getFetcher.
 */
fun getHttp() = findHttp() ?: throw NullPointerException("通过路由【/main/net/http】获取IHttp失败")

fun getFetcher() = findFetcher() ?: throw PvHttpBuildException("通过路由【/main/net/fetcher】获取IHttpFetcher失败")

fun findFetcher() = PvRouter.getInstance().getProvider("/main/net/fetcher") as? HttpFetcher

fun findHttp() = PvRouter.getInstance().getProvider("/main/net/http") as? PvIHttp
