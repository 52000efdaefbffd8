/*
 * Shows or hides the main fragment's floating operation view for a task, reports and tracks its
 * display, then passes the current tab action map to the fragment. A null task hides the view. On
 * tab index 0, a positive retain show time for a non-VIP account also hides it and returns early,
 * which skips the tab action map step. Otherwise the view is marked visible, and only if the view
 * exists is the task reported, tracked and bound.
 */
package com.torbedor.read.welriria.main.impl.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.main.impl.view.PvFloatOperationView
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import app.incentive.PayProviderRouter
import kotlinx.coroutines.launch
import operation.tab.OperationManager
import operation.tab.TabAction
import org.json.JSONObject
import app.track.putIfAbsent
import track.trackEvent

/**
 * 更新悬浮位置展示
 *
 * @param task 需要展示的浮动任务
 */
fun applyFloatingOperation(fragment: PvMainFragment, task: PvOperationTaskBean?) {
    if (task == null) {
        PvMainFragment.setOperationVisibleFromCallback(fragment, false)
    } else {
        // Only tab index 0 checks the retain show time, and the view model must be non-null here.
        if (PvMainFragment.getViewModel(fragment)!!.currentTabIndex == 0) {
            val showTime = PayProviderRouter.payProvider?.getRetainShowTime("RETAIN_GEAR_POSITION_HOME")
            if (showTime != null && showTime > 0 && !requireAccount().isVip()) {
                PvMainFragment.setOperationVisibleFromCallback(fragment, false)
                return
            }
        }
        PvMainFragment.setOperationVisibleFromCallback(fragment, true)
        val operationView: PvFloatOperationView? = PvMainFragment.getFloatOperationView(fragment)
        operationView?.let {
            //悬浮已经展示不用上报
            if (task.showDataChange()) {
                // The report runs in the view lifecycle scope, so it is cancelled if the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    reportTaskShow(task)
                }
            }
            //埋点
            val json = JSONObject()
            json.putIfAbsent("window_name", "悬浮窗")
            json.putIfAbsent("peizhi_id", task.taskId)
            json.putIfAbsent("position", task.eventPos)
            // A missing play info gives empty strings for both the id and the name.
            json.putIfAbsent("duanju_id", task.curShowPlayInfo?.playId ?: "")
            json.putIfAbsent("duanju_name", task.curShowPlayInfo?.playName ?: "")
            PvMainFragment.appendTrackParams(fragment, json)
            trackEvent(fragment.getTrackPage(), "pop_window", json)
            it.bindOperationTask(task)
        }
    }
    // The value is null when there is no manager instance or no map has been set yet.
    val value: LiveData<Map<Int, TabAction>>? =
        OperationManager.getInstanceOrNull()?.tabActions
    PvMainFragment.onOperationMap(fragment, value?.getValue())
}
