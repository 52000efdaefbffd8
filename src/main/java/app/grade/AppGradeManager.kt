/*
 * Decides whether to show the app rating dialog for a list of candidate scenes, and launches the
 * Play in-app review flow. showGradeDialog checks in order: empty list, player screen on top,
 * empty server rule list, no scene matching a rule, shown within 30 days, review clicked within
 * 365 days. Any failed check calls next and returns. Otherwise it closes the update prompt unless
 * a forced upgrade is configured, shows RatingDialog for the first matched scene, records the show
 * time and calls next.
 */
package app.grade

import android.app.Activity
import app.ActivityStack
import app.DateUtil
import app.config2.AppSettingsProvider
import app.ctx.MainProvider
import app.grade.model.UserBehaviorPrefs
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appgrade.api.PvIAppGrade

/**
 * 应用评分策略管理
 *
 * 1. 当匹配中某个策略时：评分引导弹窗上次弹出的时间少于 30 天，不显示
 * 2. 当匹配中某个策略时：在用户从未点击好评或用户点击好评的时间已经超过 1 年，显示评分引导弹窗，否则不显示
 *
 * 触发机制：当有多个策略同时满足条件时，取第一个命中的策略进行触发和展示
 */
object AppGradeManager : PvIAppGrade {

    /**
     * Two steps: requestReviewFlow yields the ReviewInfo that launchReviewFlow needs. next runs
     * only after the launch completes, and not at all when the request fails.
     */
    fun requestReview(activity: Activity, next: (() -> Unit)? = null) {
        val reviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            PvLOG.logDebug("log_app_grade", "ReviewManagerFactory：addOnCompleteListener:$task")
            if (task.isSuccessful) {
                PvLOG.logDebug("log_app_grade", "ReviewManagerFactory：task isSuccessful")
                val flow = reviewManager.launchReviewFlow(activity, task.result)
                flow.addOnCompleteListener { task: Task<Void?> ->
                    // when complete, call the next()
                    PvLOG.logDebug("log_app_grade", "ReviewManagerFactory：task Complete: "+task.isSuccessful)
                    next?.invoke()
                }
            } else {
                PvLOG.logDebug("log_app_grade", "ReviewManagerFactory：task fail")
            }
        }
    }

    override fun showGradeDialog(activity: Activity, list: List<PvIAppGrade.PvGradeScene>, next: (()->Unit)?) {
        if(list.isEmpty()) {
            PvLOG.logDebug("log_app_grade", "本次符合条件策略场景有，不触发")
            next?.invoke()
            return
        }

        // 当前页面时播放器页面，不触发
        val activityStack = ActivityStack.getInstance()
        if(activityStack.isLordeRexActivityTop) {
            PvLOG.logDebug("log_app_grade", "当前页面时播放器页面，不触发")
            next?.invoke()
            return
        }

        PvLOG.logDebug("log_app_grade", "本次符合条件策略场景有：${list.joinToString()}")

        // Server-side scene values from the init config; a missing provider or config counts the
        // same as an empty list.
        val set = AppSettingsProvider.getInstance()?.appInitConfig?.popupRuleList
        if (set.isNullOrEmpty()) {
            PvLOG.logDebug("log_app_grade", "服务端配置 场景策略为空，不触发")
            next?.invoke()
            return
        }
        PvLOG.logDebug("log_app_grade", "服务端配置的策略场景：${set.joinToString()}")

        // 符合条件的场景规则
        val scenario = list.map { it.value } intersect set
        // intersect keeps the order of the candidate list, so first() is the earliest candidate
        // that the server also lists.
        if(scenario.isEmpty() || scenario.first().isEmpty()) {
            PvLOG.logDebug("log_app_grade", "未能 命中了策略：不显示评分弹窗")
            next?.invoke()
            return
        }

        val scene = scenario.first()
        PvLOG.logDebug("log_app_grade", "命中策略：$scene")

        val prefs = UserBehaviorPrefs


        // * 2. 当匹配中某个策略时：评分引导弹窗上次弹出的时间少于 30 天，不显示
        val lastShow = prefs.getLatestShowReviewTime()
        if(lastShow > 0L) {
            // 距离上次显示还是30天，就不在弹出该弹窗了
           val dayDifference = DateUtil.dayDifference(System.currentTimeMillis(), lastShow)
            PvLOG.logDebug("log_app_grade", "上次显示距今天数：$dayDifference ，上次显示的日期：${DateUtil.formatDate(lastShow)}")
            // A show exactly 30 days back still blocks the dialog; the difference must reach 31.
            if( dayDifference <= 30) {
                // 30天内显示过，这次不显示
                next?.invoke()
                return
            }
        } else { // 以前没有弹窗
            PvLOG.logDebug("log_app_grade", "没有弹窗记录")
        }

        // * 3. 当匹配中某个策略时：在用户从未点击好评或用户点击好评的时间已经超过 1 年，显示评分引导弹窗，否则不显示
        val lastClick = prefs.getLatestClickReviewTime()
        // 有记录
        if(lastClick > 0L) {
            // 一年以上
            // 距离上次点击还是365天，就不在弹出该弹窗了
            val dayDifference = DateUtil.dayDifference(System.currentTimeMillis(), lastClick)

            PvLOG.logDebug("log_app_grade", "上次显示距今天数：$dayDifference ，上次点击的日期：${DateUtil.formatDate(lastClick)}")

            // A click exactly 365 days back still blocks the dialog; the difference must reach
            // 366.
            if( dayDifference <= 365) {
                next?.invoke()
                return
            }
        } else {
            // 以前没有点击
            PvLOG.logDebug("log_app_grade", "没有点击记录")
        }

        // 以下这辆种情况下，触发弹窗
        // * 2. 当匹配中某个策略时：评分引导弹窗上次弹出的时间已经超过 30 天
        // * 3. 当匹配中某个策略时：用户点击好评的时间已经超过 1 年

        val mainProvider = MainProvider.getInstance()
        // A missing config counts as not forced, so in that case the update prompt is dismissed.
        val forceUpgrade = AppSettingsProvider.getInstance()?.appInitConfig?.upgradeCheck?.isForceUpgrade() ?: false

        // 非强制更新时，先关闭更新弹窗
        if (!forceUpgrade) {
            mainProvider?.dismissUpdate()
        }

        // 显示评分弹窗
        RatingDialog(activity)
            .showForScene(scene)

        // 更新最近一次弹窗显示时间
        prefs.recordReviewShow()
        // next runs right after the dialog opens, not when it closes, and the show time recorded
        // just above starts the 30-day block whatever the user picks.
        next?.invoke()
    }
}
