/*
 * Forms the common activity base: it installs a routed fragment factory, wraps the context for
 * language, creates a page view tracker whose events come back to onTrackEvent, and keeps a
 * process-wide last-active timestamp. It also manages one progress dialog and an optional
 * StateLayout whose action either navigates back or stops the monitor, depending on network
 * availability. Opening system settings through launchSettings stores a one-shot callback that
 * onSettingsResult later calls with whether notifications became enabled and, if so, the upload
 * result.
 */
package com.torbedor.read.welriria.business.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentFactory
import app.libbase.SoldaTiaUtils
import app.ctx.NotifyProvider
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.trackWithFlags
import app.permission.PermissionManager
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.business.base.notify.PvNotificationGuideActivity
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import org.json.JSONObject
import push2.PushProvider
import app.state.StateLayout
import app.track.putIfAbsent

abstract class PvEvaActivity : AppCompatActivity(), Trackable {

    /**
     * processId is taken from uptime when the companion initializes, so it stays fixed for the
     * life of the process; onSaveInstanceState stores it under cus_pid for comparison on restore.
     */
    companion object ProcessTracker {
        private val processId = SystemClock.uptimeMillis()

        @JvmField
        var lastActiveTime = 0L

        @JvmStatic
        fun updateLastActiveTime() {
            lastActiveTime = System.currentTimeMillis()
        }

        /**
         * False when there is no saved state; otherwise true if the stored id differs, e.g. saved
         * 5000 with current 9000 gives true, and a bundle without cus_pid reads 0 and also gives
         * true.
         */
        fun isNewProcess(savedInstanceState: Bundle?): Boolean =
            if (savedInstanceState == null) false else savedInstanceState.getLong("cus_pid") != processId
    }

    private val fragmentsKey = "android:fragments"
    private val fragmentFactoryLazy = lazy { PvEvaFragment.getFragmentFactory() }
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; its callback ignores the result data and rechecks the notification setting
     * instead.
     */
    private val startLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSettingsResult(this, result)
        }

    private var progressDialog: PvOverseaProgressDialog? = null
    private var viewMonitor: StateLayout? = null
    private var resultCallback: ((permissionGranted: Boolean, notifyEnabled: Boolean) -> Unit)? =
        null
    private lateinit var mViewTrack: ViewTrack
    open fun onNavigateBack() = Unit
    protected fun getViewMonitor(): StateLayout? = this.viewMonitor

    open fun getCurrentActivity(): Activity = this
   
    fun getFragmentsKey():String {
        return this.fragmentsKey
    }

    fun getFragmentFactory():FragmentFactory? {
        return fragmentFactoryLazy.value
    }

    fun getProgressDialog():PvOverseaProgressDialog? {
        return this.progressDialog
    }

    fun getViewTrack(): ViewTrack {
        return this.mViewTrack
    }

    open fun pauseViewMonitor() {
        this.viewMonitor?.pause()
    }

    open fun resumeViewMonitor() {
        if (this.viewMonitor != null) {
            this.viewMonitor?.resume()
        }
    }


    fun setProgressDialog(dialog: PvOverseaProgressDialog?) {
        this.progressDialog = dialog
    }

    protected fun setViewMonitor(viewMonitor: StateLayout?) {
        this.viewMonitor = viewMonitor
    }

    fun setViewTrack(viewTrack: ViewTrack) {
        this.mViewTrack = viewTrack
    }

    /**
     * Showing replaces any existing dialog, so only the newest one is tracked; hiding dismisses it
     * and clears the field.
     */
    open fun showProgress(isVisiable: Boolean) {
        if (isVisiable) {
            this.progressDialog?.dismiss()
            val dialog = PvOverseaProgressDialog()
            progressDialog = dialog
            dialog.show(supportFragmentManager, "")
            return
        }
        progressDialog?.dismiss()
        progressDialog = null
    }

    open fun stopViewMonitor() {
        this.viewMonitor?.stop()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageHelper.wrapContext(newBase))
    }


    /**
     * The factory must be set before super.onCreate, because fragments restored from saved state
     * are created during that call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getFragmentFactory()?.let {
            supportFragmentManager.fragmentFactory = it
        }
        super.onCreate(savedInstanceState)
        // Because the tracker is created here, getViewTrack throws until onCreate has run; the
        // non-null assertion fails if the content view is missing.
        setViewTrack(this.createViewTrack(findViewById(android.R.id.content)!!))
        ProcessTracker.updateLastActiveTime()
    }

    override fun onDestroy() {
        progressDialog?.let {
            // Dismissing only when added, and allowing state loss, lets teardown proceed even
            // after state has been saved.
            if (it.isAdded) {
                it.dismissAllowingStateLoss()
            }
        }
        progressDialog = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        ProcessTracker.updateLastActiveTime()
    }

    override fun onResume() {
        super.onResume()
        // Only activities that also implement TrackInfo report a resume event.
        if (this is TrackInfo) {
            getViewTrack().trackWithFlags("__event_page_on_resume", null)
        }
        ProcessTracker.updateLastActiveTime()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("cus_pid", processId)
    }

    override fun onStop() {
        super.onStop()
        ProcessTracker.updateLastActiveTime()
    }


    /**
     * Adds page and page_type only when absent, so values set by the sender win; always returns
     * true.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        if (this is TrackInfo) {
            params?.putIfAbsent("page", this.getDisplayType())
            params?.putIfAbsent("page_type", this.getDisplayName())
        }
        return true
    }

    open fun createViewTrack(root: View): ViewTrack {
        return PageViewTrack(this, root) { trackable, event, params ->
            dispatchTrackEvent(this, trackable, event, params)
        }
    }

    private fun dispatchTrackEvent(
        activity: PvEvaActivity, trackable: Trackable, event: String, params: JSONObject?
    ): Boolean {
        return activity.onTrackEvent(trackable, event, params)
    }

    /**
     * Runs when the StateLayout action fires: with a network it navigates back, and without one it
     * stops the monitor.
     */
    private fun dispatchBack(activity: PvEvaActivity) {
        if (SoldaTiaUtils.isNetworkAvailable(activity.getCurrentActivity())) {
            activity.onNavigateBack()
        } else {
            activity.stopViewMonitor()
        }
    }

    open fun bindViewMonitor(rootView: View) {
        val monitor = StateLayout.wrap(rootView)
        monitor.setOnActionListener { dispatchBack(this) }
        // The wrapped layout is resumed right away, then stored so pauseViewMonitor,
        // resumeViewMonitor and stopViewMonitor act on it.
        monitor.resume()
        this.viewMonitor = monitor
    }

    /**
     * 启动系统设置界面
     * @param intent 系统设置页面的Intent
     * @param onResult 权限设置结果回调
     */
    fun launchSettings(
        intent: Intent,
        onResult: ((permissionGranted: Boolean, notifyEnabled: Boolean) -> Unit)?
    ) {
        // Any exception from launching is logged and swallowed; the guide activity is started on
        // top of settings only when the NotifyGuideAnimation experiment value is "1".
        try {
            this.resultCallback = onResult
            startLauncher.launch(intent)
            if(PvABTest.NotifyGuideAnimation.getCurrentValue() == "1") {
                startActivity(Intent(this, PvNotificationGuideActivity::class.java))
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvEvaActivity", "启动系统设置页面失败", e)
        }
    }

    private fun onSettingsResult(activity: PvEvaActivity, result: ActivityResult) {
        // runCatching swallows failures here. When notifications are enabled, the callback waits
        // for the upload to report and is then called on the UI thread with true and that result;
        // otherwise it is called at once with false, false.
        activity.runCatching {
            val permissionGranted =
                PermissionManager.holder.get()?.isNotificationEnabled(activity) == true
            if (permissionGranted) {
                PushProvider.getInstance()?.uploadOpenNotificationPermission(true) {
                    notifyResult(activity, it)
                }
                NotifyProvider.obtain()?.dismissNotify()
            } else {
                activity.resultCallback?.invoke(false, false)
                activity.resultCallback = null
            }
        }
    }

    private fun notifyResult(activity: PvEvaActivity, granted: Boolean) {
        activity.runOnUiThread {
            invokeResultCallback(activity, granted)
        }
    }

    private fun invokeResultCallback(
        activity: PvEvaActivity,
        granted: Boolean
    ) {
        // Clearing after invoking makes each stored callback fire at most once per launch.
        activity.resultCallback?.invoke(true, granted)
        activity.resultCallback = null
    }
}
