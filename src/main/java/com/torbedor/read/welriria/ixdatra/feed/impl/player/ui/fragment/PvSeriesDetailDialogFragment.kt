/*
 * Shows a series-detail screen built with Compose inside a borderless, full-screen,
 * bottom-anchored transparent dialog, in one of two modes: a feed mode driven by a series item and
 * caller callbacks, or a player mode driven by a player view model and a pager state. The
 * companion launcher builds the fragment, writes its private fields directly and shows it under
 * one tag, which is also how isShowing and dismissIfShowing find it. onCreateView picks the
 * content source from the mode flag. onStart sizes the window, styles the system bars and
 * registers a picture-in-picture listener that dismisses the dialog. onResume sends page tracking,
 * and onDestroy unregisters the listener and clears the fields.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerSource
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.SeriesDetailDialogContent
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel
import org.json.JSONObject
import app.theme.EvaTrack.EvaTrackPage
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.bindViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.LordeRexEpisodeVodUI

/**
 * 短剧详情弹框 Fragment，使用系统 Dialog 窗口承载。
 * 通过 [Launcher] 启动，支持信息流和播放器两种来源模式。
 */
class PvSeriesDetailDialogFragment : DialogFragment(), TrackInfo, Trackable {

    /**
     * Every show path uses the same TAG, so the lookups below see whichever dialog is currently
     * registered under it.
     */
    companion object Launcher {

        private const val TAG = "SeriesDetailDialog"

        /** 是否有详情 Dialog 正在显示 */
        fun isShowing(fragmentManager: androidx.fragment.app.FragmentManager): Boolean {
            val existing = fragmentManager.findFragmentByTag(TAG) as? PvSeriesDetailDialogFragment
            // A fragment found by tag can be added but not visible, for example while hidden or
            // before its view is attached, and that counts as not showing.
            return existing != null && existing.isAdded && existing.isVisible
        }

        /** 关闭已显示的详情 Dialog */
        fun dismissIfShowing(fragmentManager: androidx.fragment.app.FragmentManager) {
            val existing = fragmentManager.findFragmentByTag(TAG) as? PvSeriesDetailDialogFragment
            // The state-loss variant lets this run after the host saved its state without
            // throwing.
            existing?.dismissAllowingStateLoss()
        }

        /** 信息流模式：显示详情弹框 */
        fun show(
            fragmentManager: androidx.fragment.app.FragmentManager,
            item: LordeRexEpisodeVodUI,
            onNavigateToPlayer: (LordeRexEpisodeVodUI, position: Int) -> Unit,
            requestRecommend: suspend (seriesId: String) -> List<PvLordeRex>?,
            onRecommendClick: (PvLordeRex) -> Unit,
            onPausePlayback: (() -> Unit)?,
            onResumePlayback: (() -> Unit)?,
            onDismissed: (() -> Unit)?,
        ) {
            // Any exception from building or showing, such as showing after state was saved, is
            // swallowed, so the call then does nothing.
            runCatching {
                // The inputs go into plain fields, not an arguments Bundle, so a recreated
                // instance comes back without them; hasRequiredState checks for this.
                val fragment = PvSeriesDetailDialogFragment().apply {
                    usesPlayerMode = false
                    seriesItem = item
                    this.onNavigateToPlayer = onNavigateToPlayer
                    this.requestRecommend = requestRecommend
                    this.onRecommendClick = onRecommendClick
                    this.onPausePlayback = onPausePlayback
                    this.onResumePlayback = onResumePlayback
                    this.onDismissed = onDismissed
                }
                fragment.show(fragmentManager, TAG)
            }
        }

        /** 播放器模式：显示详情弹框 */
        fun showForPlayer(
            fragmentManager: androidx.fragment.app.FragmentManager,
            viewModel: PvLordeRexPlayerViewModel,
            pagerState: PagerState,
            onDismissed: (() -> Unit)?,
        ) {
            runCatching {
                val fragment = PvSeriesDetailDialogFragment().apply {
                    // Player mode needs only viewModel and pagerState; the feed callbacks stay
                    // null.
                    usesPlayerMode = true
                    this.viewModel = viewModel
                    this.pagerState = pagerState
                    this.onDismissed = onDismissed
                }
                fragment.show(fragmentManager, TAG)
            }
        }
    }

    // ── Track ────────────────────────────────────────────────────────────

    override fun getDisplayName(): String = "dramadetails"
    override fun getDisplayType(): String = "详情页"
    private lateinit var mViewTrack: ViewTrack
    private var pageEntered = false

    // ── Mode discrimination ──────────────────────────────────────────────

    private var usesPlayerMode: Boolean = false

    // ── Feed mode fields ─────────────────────────────────────────────────

    private var seriesItem: LordeRexEpisodeVodUI? = null
    private var onNavigateToPlayer: ((LordeRexEpisodeVodUI, position: Int) -> Unit)? = null
    private var requestRecommend: (suspend (seriesId: String) -> List<PvLordeRex>?)? = null
    private var onRecommendClick: ((PvLordeRex) -> Unit)? = null
    private var onPausePlayback: (() -> Unit)? = null
    private var onResumePlayback: (() -> Unit)? = null

    // ── Player mode fields ───────────────────────────────────────────────

    private var viewModel: PvLordeRexPlayerViewModel? = null
    private var pagerState: PagerState? = null

    // ── Common fields ────────────────────────────────────────────────────

    private var onDismissed: (() -> Unit)? = null

    // 进入画中画时关闭弹框
    private val pipModeListener = Consumer<PictureInPictureModeChangedInfo> { info ->
        if (info.isInPictureInPictureMode) {
            // The state-loss variant is used because the picture-in-picture change can arrive
            // after state has been saved.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only the fields that content creation needs are checked; the other feed callbacks are
     * optional. A feed-mode instance restored from saved state has seriesItem null, so this
     * returns false.
     */
    private fun hasRequiredState(): Boolean = if (usesPlayerMode) {
        viewModel != null && pagerState != null
    } else {
        seriesItem != null && onNavigateToPlayer != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame plus a translucent, untitled theme means the Compose content draws the whole
        // visible dialog.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // On a first show savedInstanceState is null, so the check is skipped. On a restore
        // without fields, an empty View meets the non-null return type while the dismissal runs,
        // and mViewTrack stays uninitialized.
        if (savedInstanceState != null && !hasRequiredState()) {
            dismissAllowingStateLoss()
            return View(requireContext())
        }

        return ComposeView(requireContext()).apply {
            // mViewTrack is set here, before setContent reads it and before onResume tests whether
            // it is initialized.
            bindViewTrack(PageViewTrack(this@PvSeriesDetailDialogFragment, this) { trackable, event, params ->
                onTrackEvent(trackable, event, params)
            }.also { mViewTrack = it })
            // The composition is disposed when the fragment's view tree lifecycle is destroyed,
            // not when the ComposeView detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                EvaTrackPage(mViewTrack as PageViewTrack) {
                    if (usesPlayerMode) {
                        val vm = viewModel
                        val ps = pagerState
                        if (vm != null && ps != null) {
                            val source = PlayerSource.PvPlayerSource(vm, ps)
                            // viewModel() here is the imported Compose function, not the viewModel
                            // property of this fragment.
                            val interactionVm: PvLordeRexInteractionViewModel = viewModel()
                            SeriesDetailDialogContent(
                                source = source,
                                interactionViewModel = interactionVm,
                                onDismiss = { dismissAllowingStateLoss() },
                            )
                        }
                    } else {
                        val item = seriesItem
                        if (item != null) {
                            // Navigating dismisses the dialog first and then forwards the call; a
                            // missing requestRecommend callback or a null result both become an
                            // empty list.
                            val source = PlayerSource.PvRecFeedSource(
                                item = item,
                                visible = true,
                                onNavigateToPlayer = { newItem, position ->
                                    dismissAllowingStateLoss()
                                    onNavigateToPlayer?.invoke(newItem, position)
                                },
                                requestRecommend = { requestRecommend?.invoke(it).orEmpty() },
                                onRecommendClick = { onRecommendClick?.invoke(it) },
                                pausePlayback = onPausePlayback,
                                resumePlayback = onResumePlayback,
                            )
                            val interactionVm: PvLordeRexInteractionViewModel = viewModel()
                            SeriesDetailDialogContent(
                                source = source,
                                interactionViewModel = interactionVm,
                                onDismiss = { dismissAllowingStateLoss() },
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The listener API is only called from API 26 up, matching its registration in onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (activity as? androidx.activity.ComponentActivity)?.removeOnPictureInPictureModeChangedListener(pipModeListener)
        }
        super.onDestroy()
        // In feed mode viewModel is null, so nothing is called; in player mode this runs before
        // the field is cleared.
        viewModel?.setActive(false)
        // Clearing drops the fragment's references to the caller's lambdas, view model and pager
        // state once it is destroyed.
        seriesItem = null
        onNavigateToPlayer = null
        requestRecommend = null
        onRecommendClick = null
        onPausePlayback = null
        onResumePlayback = null
        viewModel = null
        pagerState = null
        onDismissed = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for every dismissal, including navigation and picture-in-picture. On the
        // restore path onDismissed is null, so no callback fires.
        onDismissed?.invoke()
    }

    override fun onResume() {
        super.onResume()
        // 状态恢复失败时视图未创建，弹框正在关闭
        if (!::mViewTrack.isInitialized) return
        // The resume event fires on every resume. The enter event below fires once per instance,
        // guarded by pageEntered.
        mViewTrack.trackWithFlags("__event_page_on_resume", null)

        if (!pageEntered) {
            pageEntered = true
            val params = JSONObject()

            if (usesPlayerMode) {
                // Series keys come from playingSeries. Episode keys are added only when
                // currentContent is an LordeRexEpisodeVodUI, so other content types send no juji
                // keys.
                viewModel?.playingSeries?.let { series ->
                    params.putIfAbsent("duanju_id", series.seriesId)
                    params.putIfAbsent("duanju_name", series.seriesName)
                }
                (viewModel?.currentContent as? LordeRexEpisodeVodUI)?.let { vodItem ->
                    params.putIfAbsent("juji_id", vodItem.episode.episodeId)
                    // The episode order is sent as text, so order 3 becomes "3".
                    params.putIfAbsent("juji_name", vodItem.episode.order.toString())
                }
            } else {
                // Feed mode takes all four keys from the one item that was passed to show.
                seriesItem?.let { item ->
                    params.putIfAbsent("duanju_id", item.lordeRex.seriesId)
                    params.putIfAbsent("duanju_name", item.lordeRex.seriesName)
                    params.putIfAbsent("juji_id", item.episode.episodeId)
                    params.putIfAbsent("juji_name", item.episode.order.toString())
                }
            }

            // putIfAbsent keeps the first value for each key, so the params object carries at most
            // one value per key.
            mViewTrack.trackWithFlags("enter_dramadetails_page", params)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // A full-size window with a transparent background and bottom gravity lets the Compose
            // content place the panel itself.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
        }
        // The status bar is made transparent with light icons, and the navigation bar gets a fixed
        // color with light icons.
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(-16777216)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        // onStart runs on every start, so removing the listener before adding it keeps a single
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (activity as? androidx.activity.ComponentActivity)?.removeOnPictureInPictureModeChangedListener(pipModeListener)
            (activity as? androidx.activity.ComponentActivity)?.addOnPictureInPictureModeChangedListener(pipModeListener)
        }
    }

    override fun onTrackEvent(
        trackable: Trackable,
        event: String,
        params: JSONObject?,
    ): Boolean {
        // The page keys are added only if absent, so values the caller already set win. Null
        // params are left alone, and the method always returns true.
        params?.putIfAbsent("page", getDisplayType())
        params?.putIfAbsent("page_type", getDisplayName())
        return true
    }
}
