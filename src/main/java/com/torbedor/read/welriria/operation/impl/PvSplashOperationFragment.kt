/*
 * Shows a full-screen splash promotion image and then hands control back to the main screen by
 * posting to an event bus. onViewCreated asks OperationManager for a valid task with resType 2 and
 * loads its picture. On success it reports an exposure, notifies the host activity, shows the skip
 * button and starts a five-second countdown; on failure it leaves at once. onResume starts a
 * two-second watchdog that leaves if the skip button is still hidden. Each exit in this class goes
 * through navigateToMainFragment, and onDestroy records whether the user tapped through.
 */
package com.torbedor.read.welriria.operation.impl

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.libbase.PvCompletionCallback
import com.bumptech.glide.load.DecodeFormat
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.imageloader.config.PvRequestOptionsConfig
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import databinding.SplashOperationBinding
import app.density.ViewUtils
import player.control.EventBus
import app.image3.load
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.image2.DrawableCallback
import operation.tab.OperationManager
import org.json.JSONObject
import app.track.TrackInfo
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags

@Module("module_operation")
@Route(path = "/main/module_operation/splash_operation_fragment")
class PvSplashOperationFragment : PvFragmentBase(), TrackInfo {

    private lateinit var viewBinding: SplashOperationBinding
    /**
     * Stays null until the lookup in onViewCreated returns a task, so tracking that runs earlier
     * reads null or empty values through safe calls.
     */
    private var taskBean: PvOperationTaskBean? = null
    /**
     * Set only by the whole-screen click, and read in onDestroy to pick the content label for the
     * final tracking event.
     */
    private var jumped = false


    /**
     * Kept apart from the view lifecycle scope and cancelled only in onDestroy, so the countdown
     * does not stop when the view lifecycle scope's jobs end.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * The loop is inclusive, so 5 down to 1 gives five one-second ticks, about five seconds before
     * the countdown leaves.
     */
    private val countDownFrom = 5
    private val countDownTo = 1


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = SplashOperationBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun getDisplayType() = "开屏页"
    override fun getDisplayName() = "splashscreen"




    override fun onDestroy() {
        super.onDestroy()
        // Tracking and cancel share one runCatching, so any exception is swallowed, and cancel
        // runs only if tracking returns normally.
        runCatching {
            trackWithFlags("click_splashscreen_content", JSONObject().apply {
                putIfAbsent("position", "splashscreen")
                putIfAbsent("content", if (jumped) "进入" else "关闭")
            })
            scope.cancel()
        }
    }

    override fun onResume() {
        super.onResume()

        // The skip layout becomes visible only in onSuccess, so its visibility here signals
        // whether the image loaded. Every resume starts a fresh 2000 ms check, and the check is
        // dropped along with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(2000)
            if (!ViewUtils.isVisible(viewBinding.pvSplashSkipLayout)) {
                PvLOG.logDebug("splash_operation","一秒内加载图片失败，直接关闭开屏运营位")
                navigateToMainFragment()
            }
        }
        trackWithFlags("enter_splashscreen_page", JSONObject().apply {
            putIfAbsent("config_times", taskBean?.lifeTimeCount)
            putIfAbsent("user_times", taskBean?.userLifeTimeCount)
        })
    }

    /**
     * Adds the task id and the current play id and name to each tracked event, and uses empty
     * strings when no task is loaded.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        params?.apply {
            putIfAbsent("peizhi_id", taskBean?.taskId.orEmpty())
            putIfAbsent("duanju_id", taskBean?.getCurShowPlayInfo()?.playId.orEmpty())
            putIfAbsent("duanju_name", taskBean?.getCurShowPlayInfo()?.playName.orEmpty())
        }
        return super.onTrackEvent(trackable, event, params)
    }


    /**
     * The replacement itself is left to whoever observes this key, and each call posts true again.
     */
    private fun navigateToMainFragment() {
        EventBus.getInstance()
            .getLiveEvent("key_replace_to_mainfragment")
            .postValue(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden at first so that the watchdog in onResume can read "not visible" as "not loaded
        // yet".
        viewBinding.pvSplashSkipLayout.visibility = View.INVISIBLE
        viewBinding.pvSplashSkipLayout.background = GradientDrawable().apply {
            // A translucent black pill with corners rounded to 20dp.
            setColor(Color.parseColor("#59000000"))
            cornerRadius = ViewUtils.dpFloatToPx(20f)
        }

        viewBinding.pvSplashOperationIv.setCornerRadius(0f)

        viewBinding.pvSplashSkipLayout.setDebounceClickListener {
            PvLOG.logDebug("splash_operation","跳过点击，关闭开屏运营位")
            navigateToMainFragment()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // If Manager is null or no valid task is returned, nothing loads and only the watchdog
            // closes the splash.
            OperationManager.Manager?.let {
                it.getValidOperationTaskBean(
                    resType = 2,
                    scene = "开屏资源位显示"
                )?.apply {
                    // Stored before loading starts, so that tracking and the callbacks below see
                    // the task.
                    taskBean = this@apply
                    PvLOG.logDebug("splash_operation","开始加载图片")
                    // The config is a copy of the defaults that keeps memory and disk caching,
                    // uses high priority and no animation, and decodes to RGB_565.
                    viewBinding.pvSplashOperationIv.load(
                        viewBinding.pvSplashOperationIv,
                        getPicUrl(),
                        PvRequestOptionsConfig.getDefaultConfig().copy(
                            skipMemoryCache = false,
                            diskCacheStrategy = PvRequestOptionsConfig.PvRequestConfig.PvDiskCache.ALL,
                            priority = PvRequestOptionsConfig.PvRequestConfig.PvLoadPriority.HIGH,
                            dontAnim = true,
                            decodeFormat = DecodeFormat.PREFER_RGB_565
                        ),
                        listener = object : DrawableCallback {
                            override fun onSuccess(drawable: Drawable) {
                                PvLOG.logDebug("splash_operation","加载图片onSuccess")
                                // Runs on GlobalScope with IO, so the report is not tied to the
                                // fragment's scopes.
                                GlobalScope.launch(Dispatchers.IO) {
                                    OperationManager.Manager?.reportOperationEvent(
                                        resType,
                                        eventPos,
                                        taskId,
                                        getCurShowPlayInfo()?.playId.orEmpty()
                                    )
                                }
                                if(activity is PvCompletionCallback){
                                    (activity as PvCompletionCallback).onFinished()
                                }
                                // Showing the skip button also stops the watchdog from closing the
                                // splash on its later check.
                                startCountDown()
                                viewBinding.pvSplashSkipLayout.visibility = View.VISIBLE
                            }

                            override fun onFail(msg: String) {
                                PvLOG.logDebug("splash_operation","图片加载失败，关闭开屏运营位")
                                navigateToMainFragment()
                            }
                        },
                    )

                    // The whole-screen click is set only when a task exists. It opens the task's
                    // route first and then leaves the splash.
                    viewBinding.root.setDebounceClickListener {
                        jumped = true
                        PvRouteDispatcher.dispatch(getTaskOpenRouter())
                        PvLOG.logDebug("splash_operation","用户点击跳转，关闭开屏运营位")
                        navigateToMainFragment()
                    }
                }
            }
        }

    }

    private fun startCountDown() {
        PvLOG.logDebug("splash_operation","startCountDown")
        scope.launch(Dispatchers.Main) {
            for (i in countDownFrom downTo countDownTo) {
                PvLOG.logDebug("splash_operation","startCountDown: $i")
                // Shows 5 through 1; after the last one-second delay the loop ends and navigation
                // follows.
                viewBinding.pvSplashCountDown.text = "$i"
                delay(1000)
            }
            navigateToMainFragment()
        }
    }

}
