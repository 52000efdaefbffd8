/*
 * Answers HeaderLookup queries from OkHttp Headers, returning null when the name is absent.
 */
package net.syrovel

import app.net.http.HeaderLookup
import okhttp3.Headers

/**
 * HeaderLookup 的 Headers 实现。
 */
class HeadersAdapter(private val headers: Headers) : HeaderLookup {
    override fun get(key: String): String? = headers[key]
}
