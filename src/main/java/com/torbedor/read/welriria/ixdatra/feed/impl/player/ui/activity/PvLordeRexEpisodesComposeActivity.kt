/*
 * Hosts the routed video player page: it turns launch options into intent extras, rebuilds them
 * when the page is created or receives a new intent, and renders the player screen from them. The
 * static start path checks for a forced upgrade, builds the intent, launches it, then stashes the
 * series object in a pending slot on the player view model. Decoding takes that stashed series
 * only when its id matches the id in the extras. On destroy, it works out which rating-dialog
 * scenes apply from stored counters, today's watch time and this page's watch count, and asks the
 * grade manager to show the dialog over the top activity.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope

import app.ActivityStack
import app.InstallSourceUtil
import app.ctx.MainProvider
import app.ctx.NotifyProvider
import app.grade.model.UserBehaviorPrefs
import app.request.LordeRexOption
import app.service.getFeedConfigOrNull
import app.service.FeedProviderLocator
import storage.KeyValueStore
import app.theme.EvaTheme
import app.track.TrackInfo
import app.ui.enableEdgeToEdge

import account.LoginBindProvider
import analytics.PvDeepLinkEnterPlayPageError
import analytics.PvDeepLinkEnterPlayPage
import compose.activity.playerScreen
import operation.tab.OperationManager
import playtime.PlayTimeRecorder

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appgrade.api.PvIAppGrade
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.dispatcher.UpgradeHandler
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvFeedProviderImpl
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.isOpenPlayByDeepLink
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLimitedTimeDiscountDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

@Route(path = "/main/feed_module/page_play_video")
class PvLordeRexEpisodesComposeActivity : PvActivityBase(), TrackInfo {
    companion object {
        @JvmStatic
        fun start(context: Context, options: LordeRexOption) {
            // A missing upgrade provider counts as no forced upgrade; when an upgrade is forced,
            // start returns before any intent is built, so the page never opens.
            val isForceUpgrade = UpgradeHandler.provider?.isForceUpgrade() ?: false
            PvLOG.logDebug(
                "APPUpgrade",
                "dispatch:是否强制升级：" + isForceUpgrade
            )
            if (isForceUpgrade) {
                return
            }
            UpgradeHandler.provider?.prepareUpgrade()

            val intent = Intent(context, PvLordeRexEpisodesComposeActivity::class.java)
            intent.putExtras(options.toBundle())
            // Clear-top plus single-top asks the system to reuse an existing instance of this page
            // rather than stack a second one; that reuse is the case onNewIntent handles.
            if (options.clearTop) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            }
            // Starting an activity from a non-Activity context, such as the application context,
            // requires the new-task flag.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // The series object is not put in the bundle; it travels through the pending slot, and
            // decoding reuses it only for a matching series id.
            options.data?.let {
                PvLordeRexPlayerViewModel.setPendingSeries(it)
                // Preloading needs a real episode: an episodeOrder of 0 or less skips it.
                if (options.episodeOrder > 0) {
                    PvLordeRexEpisodesViewModel.preloadEpisode(it, options.episodeOrder)
                }
            }
        }

        /**
         * Numbers are stored as strings and the series object is reduced to its mode; the keys
         * here must match those read in toLordeRexOption and reportDeepLink.
         */
        fun LordeRexOption.toBundle() = Bundle().apply {
            putString("short_series_id", lordeRexId)
            putString("episode_order", episodeOrder.toString())
            putBoolean("cleartop", clearTop)
            putString("start_position", startPosition.toString())
            val lordeRex = data
            putString("enter_from_pos", openPlaySourcePos)
            putString("origin_deeplink", openPlayByDeepLinkUriValue)
            putString("deeplink_source", openPlayByDeepLinkPosition)
            putString("play_source", playSource)
            putString("play_source_value", playSourceValue)
            putString("push_id", pushId)
            putString("position_number", positionNumber)
            putString("mode", lordeRex?.mode)
            putString("request_id", requestId)
        }

        /**
         * A null bundle still gives a full option: an empty series id, a start position of 0 and
         * clearTop false.
         */
        fun Bundle?.toLordeRexOption(): LordeRexOption {
            val series = this?.getString("short_series_id") ?: ""
            val openPlaySourcePos = this?.getString("enter_from_pos") ?: ""
            // Only native deep-link entries record the series id in the default store, and they
            // record it even when it is empty.
            if (openPlaySourcePos == "open_from_native_deeplink") {
                KeyValueStore.getDefault().putString("latest_short_series_id", series)
            }
            // A missing, unparsable or non-positive order falls back to the provider's playing
            // order, e.g. "0" or "abc" both become getPlayingOrder(series).
            val episodeOrder = this?.getString("episode_order")?.toIntOrNull()?.takeIf { it > 0 }
                ?: PvFeedProviderImpl.getPlayingOrder(series)
            val startPosition = this?.getString("start_position")?.toLongOrNull() ?: 0L
            val clearTop = this?.getBoolean("cleartop", false) ?: false
            val openPlayByDeepLinkUriValue = this?.getString("origin_deeplink")
            val openPlayByDeepLinkPosition = this?.getString("deeplink_source")

            // When the bundle has no play source, the feed config, if any, is used instead.
            val feedConfig = this?.getString("play_source") ?: getFeedConfigOrNull()?.getFeedConfig()
            val feedConfigPlayValue = this?.getString("play_source_value")
            val pushId = this?.getString("push_id")
            val positionNumber = this?.getString("position_number")

            val data: PvLordeRex?
            val nowSeries = PvLordeRexPlayerViewModel.getPendingSeries()
            // A pending series for another id is ignored, so data stays null rather than showing
            // the wrong series.
            data = if (nowSeries?.let { it.seriesId == series } == true) nowSeries
            else null

            val mode = this?.getString("mode")
            val requestId = this?.getString("request_id")
            return LordeRexOption(
                series,
                episodeOrder,
                startPosition,
                clearTop,
                data,
                openPlaySourcePos,
                openPlayByDeepLinkUriValue,
                openPlayByDeepLinkPosition,
                feedConfig,
                feedConfigPlayValue,
                pushId,
                positionNumber,
                mode, requestId
            )
        }

    }

    /**
     * When true, onNewIntent relaunches the page with the new intent instead of recomposing this
     * instance.
     */
    var needRestart = false

    /**
     * Compared in onDestroy: three or more adds the continuous-watch rating scene.
     */
    var watchCount = 0

    override fun getDisplayName(): String {
        return "play"
    }

    override fun getDisplayType(): String {
        return "播放器"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until the install source is resolved, the window is marked secure, which blocks
        // screenshots and screen recording of the player.
        if (!InstallSourceUtil.sourceResolved) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        PvLOG.logDebug(
            "eva_player",
            "PvLordeRexEpisodesComposeActivity.onCreate " + hashCode() + "-------------------------"
        )
        enableEdgeToEdge(true)
        setContent {
            EvaTheme {
                // Options are decoded inside the composition, so the deep-link store write and the
                // deep-link report run from here.
                val options = intent.extras.toLordeRexOption()
                reportDeepLink(options)
                playerScreen(
                    base = this@PvLordeRexEpisodesComposeActivity,
                    option = options,
                )
            }
        }
        LoginBindProvider.provider?.dismissLoginBindDialog()
        NotifyProvider.obtain()?.setPlayed(true)
        OperationManager.resetTimer("进入播放器")
        // The series refresh runs on the IO dispatcher and is not awaited before the page is
        // shown.
        lifecycleScope.launch(Dispatchers.IO) {
            FeedProviderLocator.getFeedProviderOrNull()
                ?.refreshSeries()
        }
        // An intent carrying form_pip still goes through all the setup above, then the page
        // finishes at once.
        if (getIntent().getBooleanExtra("form_pip", false)) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PvLimitedTimeDiscountDialogFragment.hide(supportFragmentManager)

        // 退出播放页弹窗优先级
        // 当前活动栈顶的 Activity
        ActivityStack.getInstance().topActivity?.let { topActivity ->
            val sceneList = arrayListOf<PvIAppGrade.PvGradeScene>()
            val instance = UserBehaviorPrefs
            // Two or more collected items qualify for the collect scene.
            if (instance.getCollectCount() >= 2) {
                sceneList.add(PvIAppGrade.PvGradeScene.SCENE_COLLECT)
            }
            val snapshot = PlayTimeRecorder.snapshot()
            // 判断今日累计追剧时长超过30分钟
            if (snapshot.todayReadTime > 30 * 60 * 1000) {
                sceneList.add(PvIAppGrade.PvGradeScene.SCENE_CUMULATIVE_TIME_TODAY)
            } else if (InstallSourceUtil.sourceResolved && snapshot.todayReadTime > 3 * 60 * 1000) {
                sceneList.add(PvIAppGrade.PvGradeScene.SCENE_CUMULATIVE_TIME_TODAY)
            }
            // The recharge scene needs at least one top-up plus over 18 minutes (1,080,000 ms), or
            // over 1 minute once the install source is resolved.
            if (snapshot.todayReadTime > 18 * 60 * 1000 && instance.getTopUpCount() > 0) {
                sceneList.add(PvIAppGrade.PvGradeScene.SCENE_RECHARGE_CUMULATIVE_TIME_TODAY)
            } else if (InstallSourceUtil.sourceResolved && snapshot.todayReadTime > 1 * 60 * 1000 && instance.getTopUpCount() > 0) {
                sceneList.add(PvIAppGrade.PvGradeScene.SCENE_RECHARGE_CUMULATIVE_TIME_TODAY)
            }
            if (watchCount >= 3) {
                sceneList.add(PvIAppGrade.PvGradeScene.SCENE_WATCH_CONTINUOUSLY)
            }
            // The scene list may be empty and is passed as is; only a top activity that is
            // finishing suppresses the dialog.
            if (!topActivity.isFinishing) {
                PvIAppGrade.getGradeManager()
                    ?.let { it.showGradeDialog(topActivity, sceneList) }
            }
        }
        MainProvider.getInstance()
            ?.let {
                // The main provider's visible flow is set to true after every destroy, whether or
                // not a dialog was shown.
                it.getVisibleFlow().value = true
            }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents flagged form_pip are ignored here: the current intent and content stay as they
        // are.
        if (intent.getBooleanExtra("form_pip", false)) return
        PvLOG.logDebug("eva_player", "【onNewIntent】是否需要重新启动：$needRestart")
        if (needRestart) {
            val newIntent = Intent(intent)
            // Clears the flags copied from the delivered intent, such as clear-top and single-top,
            // so the relaunch does not carry them over before this instance finishes.
            newIntent.setFlags(0)
            startActivity(newIntent)
            finish()
        } else {
            // Replacing the stored intent comes first, because reportDeepLink reads its extras
            // from getIntent rather than from the decoded options.
            setIntent(intent)
            setContent {
                EvaTheme {
                    val options = intent.extras.toLordeRexOption()
                    reportDeepLink(options)
                    playerScreen(
                        base = this@PvLordeRexEpisodesComposeActivity,
                        option = options,
                    )
                }
            }
        }
    }

    private fun reportDeepLink(optionsState: LordeRexOption) {
        // The page-entry event is reported for every deep-link open; the extra error event is
        // reported only when the series id is blank.
        if (optionsState.isOpenPlayByDeepLink()) {
            PvDeepLinkEnterPlayPage(
                intent?.getStringExtra("deeplink_source") ?: "",
                intent?.getStringExtra("origin_deeplink") ?: ""
            ).report(true)
            if (optionsState.lordeRexId.isBlank()) {
                PvDeepLinkEnterPlayPageError(
                    intent?.getStringExtra("deeplink_source") ?: "",
                    intent?.getStringExtra("origin_deeplink") ?: "",
                    msg = "lordeRexId is empty"
                ).report(true)
            }
        }
    }

}
