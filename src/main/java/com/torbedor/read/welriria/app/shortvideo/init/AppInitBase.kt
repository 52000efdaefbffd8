/*
 * Runs one initialization step of a subclass at most once. runOnce checks a volatile flag and
 * isEnabled, then calls onInit and logs how long it took under the PvInitializer tag. Subclasses
 * supply onInit and may override isEnabled to skip the step.
 */
package com.torbedor.read.welriria.app.shortvideo.init

import android.app.Application

import com.torbedor.read.welriria.PvLOG

/**
 * 用于设置单个子模块的初始化
 * */
internal abstract class AppInitBase {

    /**
     * Volatile, so a flag set on one thread is visible to runOnce calls on other threads.
     */
    @Volatile
    private var initialized = false

    /**
     * 是否可以被调用
     */
    open fun isEnabled(): Boolean = true

    /**
     * 普通初始化方法
     * @param app Application 单例
     * @param applicationOnCreateTime Application 创建时间
     */
    fun runOnce(app: Application, applicationOnCreateTime: Long = 0L) {
        // A disabled step leaves the flag false, so a later runOnce can still run it once
        // isEnabled returns true.
        if (!initialized && isEnabled()) {
            // The flag is set before onInit runs, so a step that throws is not retried.
            initialized = true
            val simpleName = this::class.java.simpleName
            val currentTimeMillis = System.currentTimeMillis()
            // Only the time spent inside onInit is measured; work that onInit launches on
            // coroutines is not included.
            onInit(app, applicationOnCreateTime)
            PvLOG.logDebug(
                "PvInitializer",
                "【冷启动】 任务：$simpleName 耗时：${System.currentTimeMillis() - currentTimeMillis}"
            )
        }
    }

    abstract fun onInit(app: Application, applicationOnCreateTime: Long)
}
