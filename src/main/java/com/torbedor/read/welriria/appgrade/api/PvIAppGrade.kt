/*
 * Declares the grade dialog capability that other modules call, plus a companion lookup that
 * resolves an implementation through the router's insOrNull using a fixed path.
 */
package com.torbedor.read.welriria.appgrade.api

import android.app.Activity
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

/**
 * @Filename    : PvIAppGrade.kt
 * @Description : appgrade模块对外提供的接口能力出口
 **/
interface PvIAppGrade : PvIProvider {

    /**
     * scenes lists the trigger scenes to consider, and next is an optional callback that defaults
     * to null.
     */
    fun showGradeDialog(activity: Activity, scenes: List<PvGradeScene>, next: (() -> Unit)? = null)

    /**
     * Each scene carries a string value; for example, SCENE_COLLECT maps to "scene_collect".
     */
    enum class PvGradeScene(val value: String) {
        SCENE_COLLECT("scene_collect"),
        SCENE_CUMULATIVE_TIME_TODAY("scene_cumulative_time_today"),
        SCENE_RECHARGE_CUMULATIVE_TIME_TODAY("scene_recharge_cumulative_time_today"),
        SCENE_WATCH_CONTINUOUSLY("scene_watch_continuously"),
    }

    /**
     * @Filename    : PvIAppGrade.kt
     * @Description : appgrade模块对外提供的接口能力出口 -> 伴生对象
     **/
    companion object {
        /**
         * @Description : 查找 GradeManager
         **/
        fun getGradeManager() = PvIAppGrade::class.insOrNull(
            "/main/module_app_gradle/app_grade_manager"
        )
    }
}
