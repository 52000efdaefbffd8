/*
 * Fetches a PvGear for a token: builds the endpoint URL, sends the token as a parameter, parses
 * the body on the IO dispatcher, and unwraps gearInfo from a GearDataWrapper.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import com.torbedor.read.welriria.incentive.api.model.PvGear
import app.discount.GearDataWrapper
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.getFetcher
import app.net.http.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PvLimitedTimeDiscountRepo {

    companion object {}

    /**
     * runCatching turns every failure here into Result.failure instead of throwing, including an
     * HTTP error status, a null body or a missing gearInfo.
     */
    suspend fun requestGearByToken(token: String): Result<PvGear> = runCatching {
        val url = getHttp().getHostPath() + "/trade/open/gear_by_token"
        val requestBlock: ((HttpRequestBuilder) -> Unit) = {
            it.setParams(mutableMapOf("token" to token))
        }

        val httpResponse = getFetcher().fetch(GearRequestBlock(url, requestBlock))
        val json = withContext(Dispatchers.IO) {
            ResponseBodyParser(httpResponse).parse()
        }
        val parsed = ParsedResponse<GearDataWrapper>(json, GearDataWrapper::class.java)
        parsed.response = httpResponse
        val response = parsed.getBodyOrThrow()
        response.gearInfo!!
    }
}
