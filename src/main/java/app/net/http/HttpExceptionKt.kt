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

/** Keeps the response on a parsed reply, so its parse errors name it; set before body is read. */
fun <PvBody : Any> ParsedResponse<PvBody>.attachResponse(response: HttpResponse?) = apply {
    this.response = response
}
