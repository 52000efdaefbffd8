/*
 * Describes one operation task decoded from JSON and passed around as a Parcelable. It tells
 * whether the task applies to an element, position or resource type, whether it is live now, which
 * picture to show and which route opens it. For "short_play" tasks, curShowPlayIndex picks one
 * entry of ixdaTraList. updateShowPlayIndex records what was last shown and moves the index, and
 * showDataChange later compares the current play against that record. The body properties are
 * outside the primary constructor, so they are neither parcelled nor part of equals or hashCode.
 */
package com.torbedor.read.welriria.operation.api.bean

import android.net.Uri
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvSimpleGear
import kotlinx.parcelize.Parcelize

@Parcelize
data class PvOperationTaskBean(
    @SerializedName("id")
    val taskId: String,
    @SerializedName("name")
    val taskName: String,
    @SerializedName("pic")
    private val pic: String,
    @SerializedName("priority")
    private val priority: Int,
    @SerializedName("pos_type")
    val resType: Int,
    @SerializedName("op_types")
    private val showPos: List<String>,
    @SerializedName("start_time")
    private val start_time: Long,
    @SerializedName("end_time")
    private val end_time: Long,
    @SerializedName("interval")
    private val interval: Long,
    @SerializedName("route_path")
    val router: String,
    @SerializedName("short_plays")
    val ixdaTraList: List<PvOperationIxdaTraInfo>,
    @SerializedName("element_type")
    val elementType: String,
    @SerializedName("show_count")
    val showCount: Int = 0,
    @SerializedName("life_time_count")
    val lifeTimeCount: Int = 0,
    @SerializedName("user_life_time_count")
    val userLifeTimeCount: Int = 0,
    @SerializedName("gear_token")
    val gearToken: String? = null,
    @SerializedName("gear_info_list")
    val gearInfoList: List<PvGear>? = emptyList(),
    @SerializedName("gear_discount_desc")
    val gearDiscountDesc: String? = null,
    @SerializedName("sku_info")
    val skuInfo: PvSkuInfoBean? = PvSkuInfoBean(),
    @SerializedName("delay_show")
    val delayShow: Long? = 0,
    @SerializedName("request_id")
    val requestId: String? = "",
    @SerializedName("countdown_duration")
    val countdownDuration: Int? = 0,
    @SerializedName("reward_amount")
    val rewardAmount: Int? = 0,
    @SerializedName("gear_info")
    val simpleGear: PvSimpleGear? = null,
    @SerializedName("popup_style")
    val notifyPopStyle: String? = null,
    @SerializedName("popup_background_pic")
    val notifyPopBackgroundPic: String? = null,
    @SerializedName("main_title")
    val notifyPopMainTitle: String? = null,
    @SerializedName("sub_title")
    val notifyPopSubTitle: String? = null
) : Parcelable {

    // Only resType 1, 2 and 3 map to a scene name, and any other value gives an empty string. For
    // 3 the name embeds eventPos, so eventPos "home" gives "yunying_floating_home_pop".
    private val sceneType: String
        get() {
            return when (resType) {
                1 -> "yunying_home_pop" // 首页push
                2 -> "yunying_splash" // 启动页
                3 -> "yunying_floating_${eventPos}_pop" // 首页浮窗push
                else -> ""
            }
        }
    // Starts empty and must be set before sceneType is read for a resType 3 task.
    var eventPos = ""
    // 上一次展示的任务和剧集，用于判断展示内容是否变化
    private var latestShowTaskId: String = ""
    // Position in ixdaTraList of the play to show, read by getCurShowPlayInfo and getPicUrl.
    var curShowPlayIndex: Int = 0
    private var latestShowPlayId: String = ""


    fun checkElementType(element: String): Boolean {
        return elementType == element
    }

    fun checkPositionType(pos: String): Boolean {
        return showPos.contains(pos)
    }

    fun checkResType(resType: Int): Boolean {
        return this.resType == resType
    }

    // An index past the end of the list returns null instead of throwing.
    fun getCurShowPlayInfo() = if (elementType == "short_play") {
        ixdaTraList.getOrNull(curShowPlayIndex)
    } else {
        null
    }

    // A "short_play" task with no play at the index yields an empty string, not pic.
    fun getPicUrl() = if (elementType == "short_play") {
        ixdaTraList.getOrNull(curShowPlayIndex)?.coverUrl ?: ""
    } else {
        pic
    }

    fun getTaskOpenRouter(): String {
        return if (elementType == "short_play") {
            val curShowPlayInfo = getCurShowPlayInfo()
            // With no current play, an empty route is returned.
            return if (curShowPlayInfo != null) {
                "popoVibe://main/feed_module/page_play_video?" +
                        "&short_series_id=${curShowPlayInfo.playId}" +
                        "&enter_from_pos=operation_task" +
                        "&play_source_value=$taskId" +
                        "&request_id=$requestId"
            } else {
                ""
            }
        } else {
            try {
                // Web links get scene_type and peizhi_id appended, unless both are already
                // present, in which case the link is returned unchanged.
                if (router.startsWith("http") || router.startsWith("https")) {
                    val uri = Uri.parse(router)
                    val params = uri.queryParameterNames
                    if (params?.contains("scene_type") == true && params.contains("peizhi_id")) {
                        return router
                    }
                    val uriBuilder = uri.buildUpon()
                        .appendQueryParameter("scene_type", sceneType)
                        .appendQueryParameter("peizhi_id", taskId)
                    uriBuilder.build().toString()
                } else {
                    // Any non-web route only gets pos_id set to the task id.
                    val uriBuilder = Uri.parse(router).buildUpon()
                        .appendQueryParameter("pos_id", taskId)
                    uriBuilder.build().toString()
                }
            } catch (tr: Throwable) {
                router
            }

        }
    }

    // Multiplies the stored interval by 1000, so 30 becomes 30000.
    fun getTaskTimeInterval() = interval * 1000

    // A task is valid only with a non-empty id and a current time inside start_time..end_time,
    // both ends included. Both short-play kinds also need at least one play.
    fun isTaskValid(): Boolean {
        if (taskId.isNotEmpty()) {
            val currentTime = System.currentTimeMillis()
            if (currentTime <= end_time && currentTime >= start_time) {
                return if (elementType == "short_play" || elementType == "local_nature_usr_short_play") {
                    ixdaTraList.isNotEmpty()
                } else {
                    true
                }
            }
        }
        return false
    }

    fun needPreLoadPic(): Boolean {
        // Local short-play and notification-permission tasks are the two kinds that skip picture
        // preloading.
        return elementType != "local_nature_usr_short_play" && elementType != "notification_permission"
    }

    fun isFullScreenNotify(): Boolean {
        return notifyPopStyle == "full_screen"
    }

    fun isHalfNotify(): Boolean {
        return notifyPopStyle == "half_screen"
    }

    fun isNormalNotify(): Boolean {
        return notifyPopStyle == "normal"
    }

    fun isNotification(): Boolean {
        return elementType == "notification_permission"
    }

    fun showDataChange(): Boolean {
        // A different task id always counts as a change. For the same task, a change is a
        // different play id, and a missing current play compares as "".
        return if (latestShowTaskId == taskId) {
            latestShowPlayId != (getCurShowPlayInfo()?.playId ?: "")
        } else {
            true
        }
    }

    // Records the given ids as the last shown before moving the index. With next, the index moves
    // past the matched play and wraps. For example, 3 plays with the match at 2 gives 3, which
    // resets to 0. An unmatched id (-1) also ends at 0, with or without next.
    fun updateShowPlayIndex(taskId: String, playId: String, next: Boolean) {
        latestShowTaskId = taskId
        latestShowPlayId = playId
        if (elementType == "short_play") {
            if (playId.isNotEmpty()) {
                var index = ixdaTraList.indexOfFirst {
                    playId == it.playId
                }
                if (next) {
                    index++
                }
                if (index < 0 || index >= ixdaTraList.size) {
                    index = 0
                }
                curShowPlayIndex = index
            } else {
                curShowPlayIndex = 0
            }
        } else {
            curShowPlayIndex = 0
        }
    }

}
