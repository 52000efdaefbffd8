/*
 * Base for startup tasks. runOnce calls the subclass's onInit at most once per instance and logs
 * its duration in milliseconds, measured with System.currentTimeMillis.
 */
package com.torbedor.read.welriria.app.shortvideo.init

import android.app.Application
import com.torbedor.read.welriria.PvLOG

/**
 * 初始化任务基类：onInit 只运行一次
 */
abstract class BaseInitializer {

    @Volatile
    private var initialized = false

    fun runOnce(app: Application, applicationOnCreateTime: Long = 0L) {
        if (!initialized) {
            // The flag is set before onInit runs, so if onInit throws, later calls do not retry
            // it.
            initialized = true
            val start = System.currentTimeMillis()
            onInit(app, applicationOnCreateTime)
            PvLOG.logDebug("PvInitializer", "【冷启动】 任务：${this::class.java.simpleName} 耗时：${System.currentTimeMillis() - start}")
        }
    }

    abstract fun onInit(app: Application, applicationOnCreateTime: Long)
}
