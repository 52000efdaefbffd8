/*
 * Sends a user's collect, like and reservation actions to the server as POST requests and
 * broadcasts each action on a shared flow. sendIntent first publishes the intent to subscribers as
 * successful, then picks an endpoint by intent type and calls httpPost. httpPost builds the URL,
 * drops null parameters, throws on HTTP errors or a missing body, and returns the code parsed from
 * the JSON. Those exceptions come back to the caller as a failed Result.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.provider

import android.util.Log
import app.grade.model.UserBehaviorPrefs
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

object PvLordeRexInteractionProviderObj : LordeRexInteractionProvider {

    /**
     * Default SharedFlow settings have no replay and no buffer. emit suspends until every current
     * subscriber has taken the value, and a value emitted with no subscribers is lost.
     */
    private val intentEvents = MutableSharedFlow<IxdaTraIntent.IntentResult>()
    override val intentFlow: SharedFlow<IxdaTraIntent.IntentResult>
        get() = intentEvents

    override suspend fun sendIntent(intent: IxdaTraIntent): Result<Int> {
        Log.e("CollectToast", "#0 Provider emit intent=${intent::class.simpleName}, subscribers=${intentEvents.subscriptionCount.value}", Throwable())
        // This runs before the request and outside runCatching. Subscribers see success=true even
        // if the POST later fails, and an exception here is thrown to the caller instead of
        // becoming a failed Result.
        intentEvents.emit(IxdaTraIntent.IntentResult(intent, true))
        return runCatching {
            when (intent) {
                is IxdaTraIntent.PvCollect -> {
                    val result = httpPost("/user/open/actions/collect",
                        "resource_id" to intent.lordeRexId, "update_view_time" to intent.updateViewTime
                    )
                    // Only a parsed code of 0 increments the collect count. Any other code is
                    // still returned as a successful Result.
                    if (result == 0) {
                        UserBehaviorPrefs.incrementCollectCount()
                    }
                    result
                }

                is IxdaTraIntent.PvUncollect -> {
                    httpPost("/user/open/actions/collect/delete", "resource_id" to intent.lordeRexId)
                }

                is IxdaTraIntent.PvLikeEpisode -> {
                    httpPost("/user/open/actions/favor",
                        "resource_id" to intent.lordeRexId, "action_resource_id" to intent.episodeId
                    )
                }

                is IxdaTraIntent.PvUnlikeEpisode -> {
                    httpPost("/user/open/actions/favor/delete",
                        "resource_id" to intent.lordeRexId, "action_resource_id" to intent.episodeId
                    )
                }

                is IxdaTraIntent.PvPUncollect -> {
                    // Announce each removed series as an uncollect before the request is sent
                    val forceInsert = flow {
                        // The bulk intent itself was already emitted above. For ids [a, b],
                        // subscribers get PvPUncollect, then PvUncollect(a), then PvUncollect(b),
                        // and the request sends resource_ids "a,b".
                        val uncollects = intent.lordeRexId.map { IxdaTraIntent.PvUncollect(it) }
                        for (uncollect in uncollects) {
                            emit(IxdaTraIntent.IntentResult(uncollect, true))
                        }
                    }
                    intentEvents.emitAll(forceInsert)
                    httpPost("/user/open/short_play/collect/list/delete",
                        "resource_ids" to intent.lordeRexId.joinToString(","),
                        "force_insert_ids" to intent.forceInsertLordeRexIds.joinToString(",")
                    )
                }

                is IxdaTraIntent.PvDeletePreviewList -> {
                    // Announce each removed reservation as a cancellation before the request is sent
                    val forceInsert = flow {
                        // Each id also becomes a single PvCancelReservedPlay event, so collectors
                        // handling only single cancellations still see bulk deletions.
                        val cancellations = intent.lordeRexId.map { IxdaTraIntent.PvCancelReservedPlay(it) }
                        for (cancellation in cancellations) {
                            emit(IxdaTraIntent.IntentResult(cancellation, true))
                        }
                    }
                    intentEvents.emitAll(forceInsert)
                    httpPost("/actions/open/reservation/delete", "short_play_ids" to intent.lordeRexId.joinToString(","))
                }

                is IxdaTraIntent.PvCancelReservedPlay -> {
                    httpPost("/actions/open/reservation/cancel", "short_play_id" to intent.lordeRexId)
                }

                is IxdaTraIntent.PvReservedPlay -> {
                    httpPost("/actions/open/reservation/create", "short_play_id" to intent.lordeRexId)
                }
            }
        }
    }

    /**
     * Parameters whose value is null are left out of the body. Since toMap keeps the last pair for
     * a repeated key, a duplicate key sends only its final value.
     */
    private suspend fun httpPost(path: String, vararg body: Pair<String, String?>): Int {
        val url = buildUrl(path)
        // The fetch runs on the caller's dispatcher. Only the status check and body read move to
        // Dispatchers.IO.
        val response = getFetcher().fetch {
            setUrl(url)
            setPostBody(body.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())
        }
        val json = withContext(Dispatchers.IO) {
            // Any status of 400 or more throws with the response attached. Lower codes fall
            // through to body parsing.
            if (response.code >= 400) {
                throw PvHttpResponseException(response.code, "http code == " + response.code).attachResponse(response)
            }
            response.body.string
                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(response)
        }
        val parsed = ParsedResponse<String>(json, String::class.java)
        parsed.attachResponse(response)
        // The returned value is the code parsed from the JSON body, not the HTTP status.
        return parsed.code
    }

    private fun buildUrl(path: String): String {
        // Plain concatenation, so each path passed in starts with "/".
        return getHttp().getHostPath() + path
    }
}
