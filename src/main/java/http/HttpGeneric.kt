package http

import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.attachResponse
import app.net.http.getFetcher
import com.torbedor.read.welriria.net.api.PvHttpResponseException

/**
 * Requests url (the block adds params or headers) and returns the reply's body as T. An HTTP error,
 * a non-zero code or a body that does not parse throws.
 */
suspend inline fun <reified T : Any> httpGeneric(url: String, noinline block: HttpRequestBuilder.() -> Unit = {}): T {
    val response = getFetcher().fetch {
        setUrl(url)
        block()
    }
    if (response.code >= 400) {
        throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
    }
    return ParsedResponse<T>(response.body.string, T::class.java)
        .apply { this.response = response }
        .getBodyOrThrow()
}
