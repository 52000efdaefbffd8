/*
 * Enumerates three HTTP request methods: GET, POST and HEAD.
 */
package com.torbedor.read.welriria.net.api

enum class Method {
    GET, POST, HEAD
}
