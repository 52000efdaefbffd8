/*
 * Wraps three calls to endpoints under the shared HTTP host path: an exposure report, a gear
 * lookup by token and the operation position config request. Each method builds its URL from
 * getHttp().getHostPath(), fills the request through a private builder extension in the companion,
 * and then, on the IO dispatcher, rejects status codes of 400 or more and null bodies before
 * wrapping the text in a ParsedResponse. The methods differ only in how they surface failure: the
 * report swallows it, the gear lookup returns a Result, and the config request logs it and returns
 * null.
 */
package com.torbedor.read.welriria.operation.impl

import app.InstallSourceUtil
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.operation.api.bean.PvOperationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.net.http.HttpRequestBuilder
import app.net.http.ParsedResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.net.http.attachResponse
import app.discount.GearDataWrapper
import operation.manager.OperationTaskStore

class PvOperationRepo {

    /**
     * Sends the exposure as a POST and only logs the parsed reply, so the caller gets Unit whether
     * or not the server accepted it; exceptions from building, fetching or parsing are all caught
     * below.
     */
    suspend fun reportExpose(operationTaskID: String, resType: String, opType: String) {
        try {
            val reportUrl = getHttp().getHostPath() + "/actions/open/pos/report"
            val response = getFetcher().fetch {
                setUrl(reportUrl)
                buildReportBody(operationTaskID, resType, opType)
            }
            val body = withContext(Dispatchers.IO) {
                // Only codes from 400 up are rejected, so a 3xx reply such as 302 passes on to
                // body reading.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == " + response.code)
                        .attachResponse(response)
                }
                // A null body is raised as a parse error with CODE_PARSE_ERROR (-1) instead of being parsed.
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val result = ParsedResponse<String>(body, String::class.java)
            result.response = response
            // Logging waits on InstallSourceUtil.sourceResolved; before that the report still goes
            // out, just silently.
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logDebug(
                    "operation_manager_repo",
                    "上报资源位曝光：资源位ID：" + operationTaskID + ",资源位类型：" + resType +
                        ", 生效场景：" + opType + ",上报结果：" + result.json
                )
            }
        } catch (e: Exception) {
            // failures of the exposure report are ignored
        }
    }

    /**
     * runCatching turns every thrown error into Result.failure, including an HTTP status from 400
     * up, a null body, a getBodyOrThrow failure and a missing gearInfo.
     */
    suspend fun requestGearByToken(token: String): Result<PvGear> {
        return runCatching {
            val gearUrl = getHttp().getHostPath() + "/trade/open/gear_by_token"
            val response = getFetcher().fetch {
                setUrl(gearUrl)
                // No method is set here, unlike the report body, so the builder's default method
                // applies.
                buildTokenBody(token)
            }
            val body = withContext(Dispatchers.IO) {
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == " + response.code)
                        .attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val result = ParsedResponse<GearDataWrapper>(body, GearDataWrapper::class.java)
            result.response = response
            // A parsed wrapper whose gearInfo is null throws NullPointerException, which
            // runCatching returns as a failure rather than a null gear.
            result.getBodyOrThrow().gearInfo!!
        }
    }

    /* 请求服务端配置 */
    suspend fun requestServerConfig(posList: List<String>, resTypeList: List<Int>): PvOperationResult? {
        // The whole request runs on IO, so the inner withContext at the body-reading step stays on
        // the same dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                PvLOG.logInfo("operation_manager_repo", "请求服务端配置")
                val posListUrl = getHttp().getHostPath() + "/shorts/open/marketing/pos_list"
                val response = getFetcher().fetch {
                    setUrl(posListUrl)
                    buildPosListParams(posList, resTypeList)
                }
                val body = withContext(Dispatchers.IO) {
                    if (response.code >= 400) {
                        throw PvHttpResponseException(response.code, "http code == " + response.code)
                            .attachResponse(response)
                    }
                    response.body.string
                        ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                }
                val parseResult = ParsedResponse<PvOperationResult>(body, PvOperationResult::class.java)
                parseResult.response = response
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logInfo("operation_manager_repo", "pos_list接口返回: " + parseResult.origin)
                }
                // OperationTaskStore is written only after getBodyOrThrow succeeds, so a failed
                // request leaves any previously stored config in place.
                parseResult.getBodyOrThrow().also {
                    OperationTaskStore.setOperationConfig(it)
                    if (InstallSourceUtil.sourceResolved) {
                        PvLOG.logInfo("operation_manager_repo", "pos_list: $it")
                    }
                }
            } catch (e: Exception) {
                // Any failure, including an error from setOperationConfig, is logged with its
                // throwable and mapped to null, so callers must treat null as "no config".
                PvLOG.logErrorWithThrowable("operation_manager_repo", "requestServerConfig Exception", e)
                null
            }
        }
    }

    companion object {
        /**
         * Sends a POST whose usr parameter comes from requireAccount().name, read each time a
         * report is built.
         */
        private fun HttpRequestBuilder.buildReportBody(posId: String, posType: String, opType: String) {
            setMethod(Method.POST)
            setParams(
                mutableMapOf(
                    "usr" to requireAccount().name,
                    "pos_id" to posId,
                    "pos_type" to posType,
                    "op_type" to opType
                )
            )
        }

        private fun HttpRequestBuilder.buildTokenBody(token: String) {
            setParams(
                mutableMapOf(
                    "token" to token
                )
            )
        }

        /**
         * Comma-joins both lists, with posList going to op_type and resTypeList to pos_type; for
         * example ["a","b"] and [1,3] give op_type "a,b" and pos_type "1,3", and an empty list
         * gives an empty string.
         */
        private fun HttpRequestBuilder.buildPosListParams(posList: List<String>, resTypeList: List<Int>) {
            setParams(
                mutableMapOf(
                    "op_type" to posList.joinToString(","),
                    "pos_type" to resTypeList.joinToString(",")
                )
            )
        }
    }

}
