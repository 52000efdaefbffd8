/*
 * Decides whether a second confirmation dialog should be offered, based on an AB test value, the
 * top activity and, for MainActivity, the activity just below it in ActivityStack.
 * shouldShowConfirmDialog is the only public entry. For the player activity it calls hasPayDialog,
 * which looks up two pay fragments by tag in the support FragmentManager and checks them with
 * checkFragmentVisible. For MainActivity it delegates to shouldShowPayDialog, which reads the
 * previous activity and repeats the pay-fragment check on it. That path may also finish the
 * current MainActivity when more than one is on the stack. Each method catches exceptions, logs
 * them and answers false.
 */
package app.pay.detect

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ActivityStack
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity

/**
 * 支付弹窗检测工具类
 */
object PayDialogDetector {
    /**
     * Log tag shared by every message from this object.
     */
    private const val TAG = "TF_PayDialogDetector"

    /**
     * 处理重复的MainActivity实例
     */
    private fun handleDuplicateMain(currentActivity: MainActivity): Boolean {
        // Returns true only when more than one MainActivity is in ActivityStack.activityStack,
        // after scheduling the current one to finish; an exception yields false and finishes
        // nothing.
        return try {
            // 检测Activity栈中是否有多个MainActivity
            val mainActivityCount = ActivityStack.activityStack.count { it is MainActivity }

            PvLOG.logDebug(TAG, "检测到MainActivity数量: $mainActivityCount")

            // For example, a stack of MainActivity, player, MainActivity gives a count of 2, so
            // the current instance is finished; a single MainActivity gives 1 and nothing happens.
            if (mainActivityCount > 1) {
                PvLOG.logWarn(TAG, "检测到${mainActivityCount}个MainActivity实例，清理当前实例")

                // 清理当前的MainActivity实例
                currentActivity.runOnUiThread {
                    // The finish is posted through runOnUiThread, so when called off the main
                    // thread the method returns true before the activity has actually finished.
                    finishDuplicate(currentActivity)
                }
                return true
            }
            false
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "检查重复MainActivity时发生异常", e)
            false
        }
    }

    /**
     * 清理重复的MainActivity实例
     */
    private fun finishDuplicate(activity: MainActivity) {
        // Skips activities that are already finishing or destroyed, so finish is not requested
        // twice.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
            // Passing 0 for both animations removes the transition when the duplicate closes.
            activity.overridePendingTransition(0, 0)
            PvLOG.logDebug(TAG, "已清理重复的MainActivity实例")
        }
    }

    /**
     * 获取栈顶下一个Activity
     */
    private fun getPreviousActivity(): Activity? {
        return try {
            val activityStack = ActivityStack.activityStack
            // Needs at least two entries and reads the element at size - 2, for example index 1 of
            // a three-entry stack.
            if (activityStack.size >= 2) {
                val previousActivity = activityStack[activityStack.size - 2]

                // A null entry, or one that is finishing or destroyed, counts as no previous
                // activity, and callers then fall back to false.
                if (previousActivity != null && !previousActivity.isFinishing && !previousActivity.isDestroyed) {
                    previousActivity
                } else {
                    PvLOG.logWarn(TAG, "栈顶下一个Activity已被销毁或正在销毁")
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "获取栈顶下一个Activity时发生异常", e)
            null
        }
    }

    /**
     * 处理MainActivity场景的二次确认弹窗
     *
     * @param currentActivity 当前MainActivity
     * @return 是否应显示二次确认弹窗
     */
    private fun shouldShowPayDialog(currentActivity: MainActivity): Boolean {
        // Shows the dialog only when the activity below MainActivity is the player and that player
        // has no visible pay fragment; every other case, including a one-entry stack, gives false.
        return try {
            val activityStack = ActivityStack.activityStack

            PvLOG.logDebug(TAG, "当前Activity栈大小: ${activityStack.size}")

            // 如果Activity栈中只有一个Activity，直接返回false
            if (activityStack.size <= 1) {
                PvLOG.logDebug(TAG, "Activity栈中只有一个Activity，不显示弹窗")
                return false
            }

            // 获取栈顶下一个Activity
            val previousActivity = getPreviousActivity()

            if (previousActivity == null) {
                PvLOG.logWarn(TAG, "无法获取栈顶下一个Activity")
                return false
            }

            PvLOG.logDebug(TAG, "栈顶下一个Activity: ${previousActivity.javaClass.simpleName}")

            // 判断栈顶下一个Activity是否是播放器（PvLordeRexEpisodesComposeActivity）
            if (previousActivity is PvLordeRexEpisodesComposeActivity) {
                // 栈顶下一个是播放器，需进一步判断
                if (hasPayDialog(previousActivity)) {
                    // 已有支付弹窗显示，不显示二次确认弹窗
                    PvLOG.logDebug(TAG, "MainActivity有支付弹窗显示，不显示二次确认弹窗")
                    return false
                }

                // 检查是否是重复的MainActivity实例
                if (handleDuplicateMain(currentActivity)) {
                    // This branch and the next both return true; the duplicate check matters here
                    // for its side effect of finishing the current MainActivity.
                    PvLOG.logDebug(TAG, "检测到重复MainActivity，已清理并显示弹窗")
                    return true
                }

                PvLOG.logDebug(TAG, "栈顶下一个是播放器，显示二次确认弹窗")
                return true
            }

            PvLOG.logDebug(TAG, "栈顶下一个不是播放器Activity，不显示弹窗")
            false
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "处理MainActivity场景时发生异常", e)
            false
        }
    }

    /**
     * 检查Activity是否有支付弹窗在显示
     *
     * @param activity 要检查的Activity
     * @return 如果Activity上有支付弹窗显示返回true，否则返回false
     */
    private fun hasPayDialog(activity: Activity): Boolean {
        return try {
            // 检查Activity是否是FragmentActivity
            if (activity !is FragmentActivity) {
                // Only FragmentActivity exposes supportFragmentManager, so any other activity is
                // treated as having no pay dialog.
                PvLOG.logDebug(TAG, "Activity不是FragmentActivity类型")
                return false
            }

            // 使用当前Activity的FragmentManager
            val fragmentManager = activity.supportFragmentManager

            // 查找支付弹窗Fragment
            val hasPayDialog = findPayFragment(fragmentManager)

            PvLOG.logDebug(TAG, "Activity ${activity.javaClass.simpleName} 是否有支付弹窗: $hasPayDialog")
            hasPayDialog
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "检查Activity支付弹窗状态时发生异常", e)
            false
        }
    }

    /**
     * 检查Fragment是否显示
     */
    private fun checkFragmentVisible(fragment: Fragment): Boolean {
        return try {
            val isAdded = fragment.isAdded
            val isVisible = fragment.isVisible
            val isDetached = fragment.isDetached
            val isRemoving = fragment.isRemoving

            // A fragment counts as shown only when it is added, visible, not detached and not
            // being removed; a fragment in the middle of removal therefore reports false.
            val result = isAdded && isVisible && !isDetached && !isRemoving
            PvLOG.logDebug(TAG, "Fragment状态检查 result: $result - isAdded: $isAdded, isVisible: $isVisible, isDetached: $isDetached, isRemoving: $isRemoving")
            result
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "检查Fragment显示状态时发生异常", e)
            false
        }
    }

    /**
     * 查找支付相关的Fragment
     */
    private fun findPayFragment(fragmentManager: FragmentManager): Boolean {
        // Tags are checked in order and the first one found decides the result, so a present but
        // hidden PvNativePayDialogFragment returns false without looking for
        // PayRouteComposeFragment.
        try {
            // 查找原生支付弹窗Fragment
            fragmentManager.findFragmentByTag("PvNativePayDialogFragment")?.let { fragment ->
                PvLOG.logDebug(TAG, "通过TAG找到NativePayDialogFragment: ${fragment.javaClass.simpleName}")
                return checkFragmentVisible(fragment)
            }

            // 查找Compose支付半屏页Fragment
            fragmentManager.findFragmentByTag("PayRouteComposeFragment")?.let { fragment ->
                PvLOG.logDebug(TAG, "通过TAG找到Compose支付半屏页: ${fragment.javaClass.simpleName}")
                return checkFragmentVisible(fragment)
            }

            PvLOG.logDebug(TAG, "未找到支付页Fragment")
            return false
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "检查FragmentManager中的支付弹窗时发生异常", e)
            return false
        }
    }

    /**
     * 检查是否应显示二次确认弹窗
     */
    fun shouldShowConfirmDialog(): Boolean {
        // The AB value must equal new_strategy exactly; any other value disables the dialog.
        return try {
            // 检查AB测试开关
            if (PvABTest.DoubleConfirmDialog.getCurrentValue() != "new_strategy") {
                PvLOG.logDebug(TAG, "AB测试未开启二次确认弹窗功能")
                return false
            }

            // 获取当前栈顶Activity
            val currentActivity = ActivityStack.getInstance().topActivity
            // topActivity may be null; a null matches neither type check below, so the method
            // returns false.
            PvLOG.logDebug(TAG, "当前栈顶Activity: ${currentActivity?.javaClass?.simpleName}")

            // 判断是否是播放器页面
            if (currentActivity is PvLordeRexEpisodesComposeActivity) {
                // 当前页面是播放器，检查是否有支付弹窗显示
                // 如果有支付弹窗显示，不显示二次确认弹窗
                if (hasPayDialog(currentActivity)) {
                    PvLOG.logDebug(TAG, "当前在播放器页面但有支付弹窗显示，不显示二次确认弹窗")
                    return false
                }

                PvLOG.logDebug(TAG, "当前在播放器页面且无支付弹窗，显示二次确认弹窗")
                // On the player, the dialog is shown whenever no pay fragment is visible there.
                return true
            }

            // 处理MainActivity场景
            if (currentActivity is MainActivity) {
                // MainActivity is judged by the activity beneath it rather than by its own
                // fragments.
                return shouldShowPayDialog(currentActivity)
            }

            PvLOG.logDebug(TAG, "当前Activity不支持二次确认弹窗: ${currentActivity?.javaClass?.simpleName}")
            false
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "检查是否显示二次确认弹窗时发生异常", e)
            false
        }
    }
}
