package app.net.http

import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException

/**
 * A null response leaves the exception unchanged; returns the same exception so it can be thrown
 * directly.
 */
fun PvHttpParseException.attachResponse(response: HttpResponse?) = apply {
    if (response != null) {
        this.request = response.request
        this.response = response
    }
}

fun PvHttpResponseException.attachResponse(response: HttpResponse?) = apply {
    if (response != null) {
        this.request = response.request
        this.response = response
    }
}
