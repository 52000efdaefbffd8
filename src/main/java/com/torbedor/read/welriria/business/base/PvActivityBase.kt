/*
 * Adds navigation and state rules to every activity built on it: finishing the last activity opens
 * the main tab unless a forced update is pending, a globally set FinishHandler can close the
 * activity right after creation, and saved state keeps no fragment entries, so fragments are not
 * restored.
 */
package com.torbedor.read.welriria.business.base

import android.content.Intent
import android.os.Bundle
import app.ActivityStack
import app.ForegroundMonitor
import app.ctx.MainProvider
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider

/**
 * Activity 基类
 */
abstract class PvActivityBase : PvEvaActivity() {
    private val fragmentsKey = "android:support:fragments"
    private val savedStateKey =
        "androidx.lifecycle.BundlableSavedStateRegistry.key"

    override fun finish() {
        // 关闭最后一个页面时跳转到主页 Tab
        ActivityStack.activityStack?.let {
            // Applies only when the stack holds exactly one activity and it is this one; otherwise
            // finish simply closes the page.
            if (it.size == 1 && it[0] == this@PvActivityBase) {
                MainProvider.getInstance()?.let {
                    if (!it.isForceUpdate()) {
                        PvIMainTabProvider.getProvider()?.jumpToMainTab(
                            getCurrentActivity(), PvIMainTabProvider.PvTab.Main.index
                        )
                    }
                }
            }
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = FinishHandler.getHandler()
        if (handler?.handleBackPress() == true) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        ForegroundMonitor.getInstance().onNewIntent(this, intent)
        super.onNewIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 不保存 Fragment 状态
        outState.putParcelable(getFragmentsKey(), null)
        // The entry is removed after super has written state, so the nested saved-state bundle no
        // longer carries fragment data.
        val bundle = outState.getBundle(savedStateKey)
        bundle?.remove(fragmentsKey)
    }

}
