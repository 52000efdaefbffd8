/*
 * Wraps app start-up and each activity's lifecycle in APM trace marks, sending a start mark before
 * each step and an end mark after it. attachBaseContext and onCreate put their work between
 * AppAgent traces and call the two open hooks inside those traces, so time spent in a subclass
 * counts toward the traced step. Activity callbacks are registered at the end of onCreate and
 * trace create, start and resume.
 */
package com.torbedor.read.welriria.app.shortvideo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.bytedance.apm.agent.v2.InstructOperationSwitch
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.apm.agent.v2.instrumentation.AppAgent
import com.torbedor.read.welriria.app.language.LanguageHelper

open class ApmApplication : Application() {
    /**
     * Runs at construction, before attachBaseContext; the page-load switch is turned on here, and
     * the constructor trace opens and closes at once.
     */
    init {
        InstructOperationSwitch.sPageLoadSwitch = true
        AppAgent.onTrace("<init>", true)
        AppAgent.onTrace("<init>", false)
    }

    protected override fun attachBaseContext(base: Context?) {
        AppAgent.onTrace("attachBaseContext", true)
        // The system context is wrapped by LanguageHelper before super stores it, while the hook
        // below receives the unwrapped base.
        super.attachBaseContext(LanguageHelper.wrapContext(base))

        onBaseContextAttached(base)

        AppAgent.onTrace("attachBaseContext", false)
    }

    open fun onBaseContextAttached(base: Context?) {
        // do nothing
    }

    override fun onCreate() {
        AppAgent.onTrace("onCreate", true)
        super.onCreate()

        // LanguageHelper is initialised after super.onCreate and before the subclass hook, so it
        // has already run by the time onAppCreated starts.
        LanguageHelper.init(this)

        onAppCreated()

        registerActivityLifecycleCallbacks(ActivityTraceCallbacks())

        AppAgent.onTrace("onCreate", false)
    }

    open fun onAppCreated() {
        // do nothing
    }

    class ActivityTraceCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ActivityAgent.onTrace(activity.localClassName, "onCreate", true)
            ActivityAgent.onTrace(activity.localClassName, "onCreate", false)
        }

        override fun onActivityStarted(activity: Activity) {
            ActivityAgent.onTrace(activity.localClassName, "onStart", true)
            ActivityAgent.onTrace(activity.localClassName, "onStart", false)
        }

        override fun onActivityResumed(activity: Activity) {
            ActivityAgent.onTrace(activity.localClassName, "onResume", true)
            ActivityAgent.onTrace(activity.localClassName, "onResume", false)

            // Only the start mark of onWindowFocusChanged is sent here; this class sends no
            // matching end mark.
            ActivityAgent.onTrace(activity.localClassName, "onWindowFocusChanged", true)
        }

        override fun onActivityPaused(activity: Activity) {
            // do nothing
        }

        override fun onActivityStopped(activity: Activity) {
            // do nothing
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // do nothing
        }

        override fun onActivityDestroyed(activity: Activity) {
            // do nothing
        }

    }
}
