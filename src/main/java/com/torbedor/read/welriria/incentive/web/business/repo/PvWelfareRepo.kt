/*
 * Calls three welfare endpoints on the host from getHttp(): claiming a task reward, loading the
 * task list and reading watch-task status. Each request goes through getFetcher(), and the status
 * check and body read then run on Dispatchers.IO. A code of 400 or above, or a null body, throws
 * and lands in the runCatching failure branch. The reward claim and the status read report through
 * callbacks. The task list instead stores a matching notification task in private state read via
 * notificationTask, and it brackets the request with false and true emissions on the provider's
 * welfareFlow.
 */
package com.torbedor.read.welriria.incentive.web.business.repo

import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.incentive.IncentiveCfgRouter
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.bean.PvWatchTaskStatusResp
import com.torbedor.read.welriria.incentive.api.bean.PvWelfareTaskListResponse
import com.torbedor.read.welriria.incentive.api.bean.PvWelfareTaskModule
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PvWelfareRepo {

    private const val TAG = "PvWelfareRepo"

    // 领取任务奖励
    suspend fun requestDrawTask(taskId: String, block: (Boolean) -> Unit) {
        // Sends taskId in the post body under the task_id key.
        val url = getHttp().getHostPath() + "/welfare/open/task/draw"
        kotlin.runCatching {
            val response = getFetcher().fetch {
                setUrl(url)
                setMethod(Method.POST)
                setPostBody(mutableMapOf<String, String>().apply {
                    put("task_id", taskId)
                })
            }
            val body = withContext(Dispatchers.IO) {
                val code = response.code
                if (code >= 400) {
                    throw PvHttpResponseException(code, "http code == $code").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            // The body is parsed only as Any, because the caller learns nothing from it beyond the
            // response code checked below.
            val parsed = ParsedResponse<Any>(body, Any::class.java)
            parsed.response = response
            return@runCatching parsed
        }.onSuccess {
            // Reaching here means the code was below 400, but block gets true only for exactly
            // 200, so for example 201 or 204 still reports false.
            block.invoke(it.response?.code == 200)
        }.onFailure { e ->
            PvLOG.logErrorWithThrowable(TAG, "requestDrawTask failed", e)
            block.invoke(false)
        }
    }

    // 获取激励任务列表
    suspend fun requestTaskList() {

        // With a null provider the request still runs, but no flow emissions happen.
        val provider = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
        // The false emitted before the request pairs with the true at the end, so collectors see
        // false then true on each call.
        provider?.welfareFlow?.emit(false)

        val url = getHttp().getHostPath() + "/welfare/open/task/list"
        kotlin.runCatching {
            val response = getFetcher().fetch {
                setUrl(url)
            }
            val body = withContext(Dispatchers.IO) {
                val code = response.code
                if (code >= 400) {
                    throw PvHttpResponseException(code, "http code == $code").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val parsed = ParsedResponse<PvWelfareTaskListResponse>(body, PvWelfareTaskListResponse::class.java)
            parsed.response = response
            // getBodyOrNull may give null, and the success branch handles that through its safe
            // calls, treating it as no task found.
            return@runCatching parsed.getBodyOrNull()
        }.onSuccess {
            PvLOG.logDebug(TAG, "requestTaskList success: $it")
            val newModule = it?.newModule
            // Picks the first module whose type is "new" and subType is "open_notification", and
            // whose giftConf is non-empty with a first entry of giftType "bonus".
            val notificationTask =
                newModule?.firstOrNull { module -> module.type == "new" && module.subType == "open_notification" && !module.giftConf.isNullOrEmpty() && module.giftConf?.get(0)?.giftType == "bonus" }

            if (notificationTask != null) {
                PvLOG.logDebug(TAG, "Found notification task: $notificationTask")
                // The field is only written on a match, so a later call that finds nothing or
                // fails keeps the previously stored task.
                notificationTask_ = notificationTask
            } else {
                PvLOG.logDebug(TAG, "No notification task found")
            }
        }.onFailure { e ->
            PvLOG.logErrorWithThrowable(TAG, "requestTaskList failed", e)
        }

        // Runs after both the success and failure branches, since runCatching keeps failures from
        // skipping it.
        provider?.welfareFlow?.emit(true)

    }


    // 获取观看任务状态
    suspend fun requestWatchTaskStatus(callback: (PvWatchTaskStatusResp?) -> Unit) {

        val url =
            getHttp().getHostPath() + "/welfare/open/task/watch_task_status"
        kotlin.runCatching {
            val response = getFetcher().fetch {
                setUrl(url)
                setMethod(Method.GET)
            }
            val body = withContext(Dispatchers.IO) {
                val code = response.code
                if (code >= 400) {
                    throw PvHttpResponseException(code, "http code == $code").attachResponse(response)
                }
                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val parsed = ParsedResponse<PvWatchTaskStatusResp>(body, PvWatchTaskStatusResp::class.java)
            parsed.response = response
            // A null parsed body reaches the callback as null, the same value a failure produces,
            // so callers cannot tell the two apart.
            return@runCatching parsed.getBodyOrNull()
        }.onSuccess {
            callback.invoke(it)
        }.onFailure {
            PvLOG.logErrorWithThrowable(TAG, "requestWatchTaskStatus failed", it)
            callback.invoke(null)
        }

    }

    // 开启通知的奖励任务
    private var notificationTask_: PvWelfareTaskModule? = null
    /**
     * Stays null until requestTaskList finds a matching notification task.
     */
    val notificationTask: PvWelfareTaskModule? get() = notificationTask_

}
