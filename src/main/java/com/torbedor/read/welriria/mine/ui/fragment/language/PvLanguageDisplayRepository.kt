/*
 * Fetches the display-language list from a configured endpoint, parses it as LanguageListData and
 * stores its languages in LanguageHelper. The one suspend method fetches, reads the body on the IO
 * dispatcher, then runs an optional callback on the main dispatcher. Any failure is caught and
 * only logged, so the caller sees no exception and the callback is skipped.
 */
package com.torbedor.read.welriria.mine.ui.fragment.language

import app.api.PvApiUrls
import app.base.BaseRepository
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.language.picker.LanguageListData

class PvLanguageDisplayRepository : BaseRepository() {

    suspend fun requestAndCache(afterRequestFinish: (() -> Unit)? = null) {
        try {
            val selectedUrl = PvApiUrls.displayLanguageUrl
            val fetcher = getFetcher()
            val response = fetcher.fetch {
                setUrl(selectedUrl)
            }
            // Reject error status codes and read the body as text
            val data: String = withContext(Dispatchers.IO) {
                // Any status of 400 or above, such as 404, throws before the body is read; 399
                // still passes.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == " + response.code)
                        .attachResponse(response)
                }
                // A null body string becomes a parse exception that carries the response.
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull")
                        .attachResponse(response)
            }
            val parsedResponse = ParsedResponse<LanguageListData>(data, LanguageListData::class.java)
            parsedResponse.response = response
            val dataModel = parsedResponse.getBodyOrThrow()

            // The list is stored before the callback runs, so the callback can read it.
            LanguageHelper.setLanguageList(dataModel.languages)
            withContext(Dispatchers.Main) {
                afterRequestFinish?.invoke()
            }
        } catch (throwable: Throwable) {
            val throwableMsg = throwable.message
            val causeMsg = throwable.cause?.message
            // Either message may be null and then shows as the text null in the log.
            PvLOG.logDebug(
                "language_request",
                "language display Request error：${throwableMsg} --- ${causeMsg}"
            )
        }
    }
}
