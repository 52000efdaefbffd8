package com.torbedor.read.welriria.util

import java.net.URLDecoder

/** The decoded parameters of a URL query such as "a=1&b=2"; null for no query. */
object UrlParams {
    fun parse(query: String?): Map<String, String>? {
        if (query == null) return null
        return query.split("&").filter { it.isNotEmpty() }.associate { part ->
            val key = part.substringBefore("=")
            val value = part.substringAfter("=", "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }
}
