/*
 * Shows a retain dialog when the user leaves the player: a horizontally paged carousel of
 * recommended series, each previewing video through one shared PlaybackController. The series come
 * from PvPlayerRetainStrategy.shortPlays, copied at construction, or, if that copy is empty, from
 * a request capped at two seconds while skeleton, error and content layouts are swapped. Selecting
 * a page moves the controller to that cover, refreshes title and tags, reports the series'
 * exposure once, and starts or loads its video. Tapping the centred cover or the watch button
 * hands the series to the player provider and finishes the activity. Every dismissal records
 * through updateDirectClose whether the user interacted, clears the static showing flag and
 * forwards to an optional listener.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import feed.adapter.SeriesPlayerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import audio.focus.AudioFocusManager
import audio.focus.AudioFocusListener as PvAudioFocusChangeListener
import banner.BannerClickCallback
import com.bytedance.playerkit.player.playback.PlaybackController
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.strategy.PvPlayerRetainStrategy
import app.ui.binding.PlayerOverlayBinding
import pay.options.PvLordeRexEpisodes
import analytics.PlayerRetainRequestTimeoutEvent
import app.density.dpFloatToPx
import app.density.dpToPx
import app.density.setGone
import app.density.setInvisible
import app.density.setVisible
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import app.unlock.DataContent
import app.unlock.PvIxdaTra
import app.libbase.SoldaTiaUtils as NetworkUtil
import app.request.LordeRexOption
import org.json.JSONObject
import app.player.cover.PlayerCoverView
import app.service.PlayerProviderLocator
import app.theme.StringRes2
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags as trackEvent
import pager.ScalePageTransformer
import app.AppLaunchInfo as AppContext
import app.MainThreadHandler
import app.ScreenUtil
import app.ToastUtil
import views.ViewIds

@Module("feed_module")
@Route(path = "/main/feed_module/PvLordeRexRetainDialogFragment")
class PvLordeRexRetainDialogFragment : DialogFragment(), Trackable, TrackInfo {

    /**
     * retainShowing is static, so it is shared by every instance: show sets it before the fragment
     * is created and onDismiss clears it, so isShowing reports true from the show call until
     * dismissal.
     */
    companion object {
        private var retainShowing = false
        fun isShowing() = retainShowing
        fun setRetainShowing(showing: Boolean) {
            retainShowing = showing
        }

        /**
         * Returns the play time that show stored in the arguments, or 0 when there are no
         * arguments or no such key.
         */
        fun getPlayTime(fragment: PvLordeRexRetainDialogFragment) =
            fragment.arguments?.getLong("play_time") ?: 0L

        /**
         * Only play_time travels in the arguments bundle; openEp is assigned directly as a
         * property on the new instance before the transaction is committed.
         */
        fun show(
            fragmentManager: FragmentManager,
            openEp: PvLordeRexEpisodes,
            playTime: Long
        ): PvLordeRexRetainDialogFragment {
            PvLordeRexRetainDialogFragment.setRetainShowing(true)
            return PvLordeRexRetainDialogFragment()
                .apply {
                    this.openEp = openEp
                }.apply {
                    arguments = bundleOf("play_time" to playTime)
                    show(fragmentManager, "PvLordeRexRetainDialogFragment")
                }
        }
    }

    /**
     * toList takes a copy, so later changes to the strategy's list are not seen here; requestItems
     * replaces this list with the fetched items.
     */
    private var shortPlays =
        PvPlayerRetainStrategy.shortPlays.toList()
    /**
     * Filled from PvPlayerRetainStrategy.config in onViewCreated and sent as peizhi_id in every
     * tracking event; it is null before that point.
     */
    var config: DataContent? = null
        private set

    /**
     * The transformers run in the order added, the 16dp margin first and then
     * ScalePageTransformer.
     */
    private fun createPageTransformer(): CompositePageTransformer {
        return CompositePageTransformer().apply {
            addTransformer(MarginPageTransformer(16f.dpFloatToPx().toInt()))
            addTransformer(ScalePageTransformer(0.75f))
        }
    }

    /**
     * Invoked last in onDismiss, after the static showing flag has been cleared.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * 用户操作数据
     */

    // 用户点击的剧
    lateinit var openEp: PvLordeRexEpisodes

    // 标记操作原因
    var dismissReason = "遮罩"

    // 标记当前剧集
    var currentPosition = 0

    // 用户是否点击了观看
    var watchClicked = false

    /**
     * Assigned in onViewCreated; reportClick, reportPlayEvent and onResume all use it, so none of
     * them may run before the view is created.
     */
    lateinit var mViewTrack: ViewTrack

    // 是否已经进页面
    private var enterReported = false

    /**
     * 依赖
     */

    private var audioFocusListener: PvAudioFocusChangeListener? = null
    /**
     * One controller serves all pages: onPageSelected stops it before binding it to the newly
     * selected cover, and the lifecycle and audio focus callbacks pause or resume it.
     */
    private val player = PlaybackController()
    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var viewBind: PlayerOverlayBinding

    /**
     * Sent as the page value that onTrackEvent adds to every event.
     */
    override fun getDisplayType() = "退出播放器挽留页"

    /**
     * Sent as page_type by onTrackEvent.
     */
    override fun getDisplayName() = "playback"

    /**
     * The key listener returns false, so the dialog still handles the back key itself and cancels;
     * because the listener runs first, onCancel then reports the physical-back reason instead of
     * the default.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A touch outside cancels the dialog without changing dismissReason, so onCancel reports
        // the default mask reason.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (event?.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 物理返回键
                    dismissReason = "物理返回"
                }
            }
            false
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the dialog fragment attaches the returned
        // root itself.
        viewBind = PlayerOverlayBinding.inflate(inflater, container, false)
        return viewBind.root
    }

    /**
     * The side padding centres one 240dp card and lets its neighbours peek in: on a 1080px-wide
     * screen at density 3 the card is 720px, so padding is (1080 - 720) / 2 = 180px on each side.
     */
    private fun initViewPager() {
        val screenWidth = ScreenUtil.getScreenWidth(context)
        val itemWidth = 240.dpToPx()
        var padding = ((screenWidth - itemWidth) / 2).toInt()
        viewBind.pager.apply {
            setItems(shortPlays)
                .setOffscreenLimit(1)
                .setTransformer(createPageTransformer())
                .setStartPosition(0)
                .setCanScroll(true)
                .setRevealPadding(padding, 0, padding, 0)
                .setAutoLoop(false)
                .setBannerAdapter(SeriesPlayerAdapter())
                .setOnItemClickListener(object : BannerClickCallback {
                    // Clicks on the partly visible neighbour pages are ignored; only the centred
                    // page opens the player.
                    override fun onItemClick(position: Int) {
                        if (position != currentPosition) return
                        // Once set, the dismissal in onDismiss is no longer reported as a direct
                        // close.
                        if (!watchClicked) {
                            watchClicked = true
                            PvLOG.logDebug(
                                "PvRetainStrategy",
                                "点击封面，点击关闭不算直接关闭"
                            )
                        }
                        reportClick("推荐剧")
                        openPlayer(getIxdaTra(currentPosition)?.requestId)
                    }
                })
                .addPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    // Any scroll state change, including the start of a drag, counts as
                    // interaction with the carousel.
                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)
                        if (!watchClicked) {
                            watchClicked = true
                            PvLOG.logDebug(
                                "PvRetainStrategy",
                                "触摸剧集封面区域，点击关闭不算直接关闭"
                            )
                        }
                    }

                    // The cover is looked up by using the position as a view id, so it is found
                    // only when the adapter gave the page that id; if none is found,
                    // currentPosition and the bound item stay unchanged.
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        val playerCoverView =
                            viewBind.pager.getPager().findViewById<View>(position) as? PlayerCoverView
                        if (playerCoverView != null) {
                            player.stopPlayback()
                            playerCoverView.bindController(player)
                            mainHandler.removeCallbacksAndMessages(null)
                            currentPosition = position
                            val item = getIxdaTra(currentPosition)
                            // reportPlayEvent sets isTrack to true, so returning to a page already
                            // reported sends no second exposure event.
                            if (item?.isTrack == false) {
                                reportPlayEvent(item, config?.id)
                            }
                            bindCurrentItem()
                            // Posting with zero delay runs the start after the current callback
                            // has finished.
                            MainThreadHandler.postDelayed(0) {
                                // A cover already holding a prepared source just resumes;
                                // otherwise the source is fetched on the IO dispatcher, but only
                                // when the network is available, so offline nothing plays.
                                if (playerCoverView.isPlaybackReady()) {
                                    playerCoverView.startPlayback()
                                } else if (NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        // A null item or a null load result ends the coroutine
                                        // without touching the view.
                                        val source = item?.let {
                                            PvPlayerRetainStrategy.loadEpisodeVodUi(
                                                item
                                            )
                                        } ?: run { return@launch }
                                        withContext(Dispatchers.Main) {
                                            // A source with an empty play URL is skipped; the
                                            // subtitle view is hidden when getOrderOrDefault
                                            // returns 0 for the series and shown otherwise.
                                            if (source.playUrl.isNotEmpty()) {
                                                playerCoverView.getSubtitleView().setVisibility(
                                                    if (PvLordeRexPlayerViewModel.getOrderOrDefault(
                                                            source.lordeRexId
                                                        ) == 0
                                                    ) {
                                                        View.GONE
                                                    } else {
                                                        View.VISIBLE
                                                    }
                                                )
                                                playerCoverView.setMediaSource(source.mediaSource)
                                                playerCoverView.startPlayback()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .start()
        }
        // After 50 ms, restoreCurrentPage binds and starts the page at currentPosition, covering
        // the case where onPageSelected found no cover view for it.
        MainThreadHandler.postDelayed(50) {
            restoreCurrentPage()
        }
    }

    /**
     * 恢复当前页面视频
     */
    private fun restoreCurrentPage() {
        // Reports the exposure only when the item has not been tracked yet, as in onPageSelected.
        val playerCoverView =
            viewBind.pager.getPager().findViewById<View>(currentPosition) as? PlayerCoverView
        if (playerCoverView != null) {
            playerCoverView.bindController(player)
            playerCoverView.startPlayback()
            bindCurrentItem()
            if (shortPlays.isNotEmpty()) {
                val ixdaTra = shortPlays[currentPosition]
                if (ixdaTra.isTrack == false) {
                    reportPlayEvent(ixdaTra, config?.id)
                }
            }
        }
    }

    /**
     * Called from onViewCreated when no series were prefetched and again on each tap on the error
     * layout; the skeleton is shown while the request runs.
     */
    private fun requestItems() {
        lifecycleScope.launch {
            PvLOG.logDebug(
                "PvRetainStrategy",
                "【退出挽留弹窗】开始请求挽留剧，显示骨架图"
            )
            view?.findViewById<View>(ViewIds.errorLayout)?.setGone()
            view?.findViewById<View>(ViewIds.contentLayout)?.setInvisible()
            view?.findViewById<View>(ViewIds.skeletonLayout)?.setVisible()
            val startTime = SystemClock.uptimeMillis()
            try {
                // The two-second limit covers the whole request; going past it throws
                // TimeoutCancellationException, which the catch below handles.
                withTimeout(2 * 1000L) {
                    val result = PvPlayerRetainStrategy.requestShortPlays(getPlayTime(this@PvLordeRexRetainDialogFragment))
                    result.onFailure {
                        PvLOG.logDebug(
                            "PvRetainStrategy",
                            "【退出挽留弹窗】挽留剧请求失败，显示错误页面"
                        )
                        view?.findViewById<View>(ViewIds.errorLayout)?.setVisible()
                        view?.findViewById<View>(ViewIds.contentLayout)?.setInvisible()
                        view?.findViewById<View>(ViewIds.skeletonLayout)?.setGone()
                    }.onSuccess { items ->
                        if (items.size < 6) {
                            PvLOG.logError(
                                "PvRetainStrategy",
                                "【退出挽留弹窗】挽留剧请求成功，但推荐剧数量 ${items.size}，关闭弹窗"
                            )
                            dismiss()
                            return@onSuccess
                        }
                        PvLOG.logDebug(
                            "PvRetainStrategy",
                            "【退出挽留弹窗】挽留剧请求成功，显示推荐剧"
                        )
                        view?.findViewById<View>(ViewIds.errorLayout)?.setGone()
                        view?.findViewById<View>(ViewIds.contentLayout)?.setVisible()
                        view?.findViewById<View>(ViewIds.skeletonLayout)?.setGone()
                        // The list must be replaced before initViewPager, which hands shortPlays
                        // to the pager.
                        shortPlays = items
                        initViewPager()
                    }
                }
            } catch (e: Exception) {
                // Ordinary cancellation, such as the lifecycle scope ending with the fragment, is
                // rethrown so the coroutine stops; a timeout or any other exception is logged,
                // reported and closes the dialog.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                PvLOG.logWarn(
                    "PvRetainStrategy",
                    "【退出挽留弹窗】请求超时，直接关闭弹窗"
                )
                // Reports how long the attempt ran before failing; a null lastLordeRexId is sent
                // as an empty string.
                PlayerRetainRequestTimeoutEvent(
                    PvPlayerRetainStrategy.lastLordeRexId ?: "",
                    SystemClock.uptimeMillis() - startTime
                ).report()
                dismiss()
            }
        }
    }

    /**
     * Runs only when the dialog is cancelled (back key or outside touch), not on dismiss() calls,
     * whose callers report their own reason first.
     */
    override fun onCancel(dialog: DialogInterface) {
        reportClick(dismissReason)
        super.onCancel(dialog)
    }

    /**
     * Runs on every dismissal, cancelled or programmatic; the direct-close flag passed on is true
     * only when no carousel touch, cover tap or watch tap set watchClicked.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        PvPlayerRetainStrategy.updateDirectClose(!watchClicked)
        PvLordeRexRetainDialogFragment.setRetainShowing(false)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Describes the series at currentPosition; when no item exists there, duanju_id becomes the
     * string "null", because toString is called on the nullable id.
     */
    fun reportClick(position: String) {
        mViewTrack.trackEvent(
            "click_playback_content", JSONObject().apply {
                putIfAbsent("duanju_name", getIxdaTra(currentPosition)?.ixdaTraName)
                putIfAbsent("duanju_id", getIxdaTra(currentPosition)?.id.toString())
                putIfAbsent("peizhi_id", config?.id)
                putIfAbsent("position", position)
                putIfAbsent("chain_id", getIxdaTra(currentPosition)?.requestId)
            })
    }

    /**
     * The resume event is sent each time; enter_playback_page is sent once per instance and needs
     * openEp to have been set by show. Playback resumes here after onPause paused it.
     */
    override fun onResume() {
        super.onResume()
        mViewTrack.trackEvent("__event_page_on_resume", null)
        if (!enterReported) {
            enterReported = true
            mViewTrack.trackEvent(
                "enter_playback_page", JSONObject().apply {
                    putIfAbsent("duanju_name", openEp.lordeRexName)
                    putIfAbsent("duanju_id", openEp.lordeRexId)
                    putIfAbsent("juji_name", openEp.episodeName)
                    putIfAbsent("juji_id", openEp.episodeId)
                    putIfAbsent("target_type", "duanju")
                    putIfAbsent("peizhi_id", config?.id)
                }
            )
        }
        player.startPlayback()
    }

    /**
     * Routes every event raised through this tracker into onTrackEvent.
     */
    fun createViewTrack(view: View): ViewTrack {
        return PageViewTrack(this, view) { trackable, event, params ->
            onTrackEvent(trackable, event, params)
        }
    }

    /**
     * Adds page and page_type to each event that carries params; events sent with null params,
     * such as the resume event, get neither.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        params?.putIfAbsent("page", getDisplayType())
        params?.putIfAbsent("page_type", getDisplayName())
        return true
    }

    /**
     * Marks the item as tracked before sending, and callers check the mark first, so each series
     * sends at most one exposure event.
     */
    fun reportPlayEvent(ixdaTra: PvIxdaTra, id: String?) {
        ixdaTra.isTrack = true
        mViewTrack.trackEvent(
            "get_playback_content", JSONObject().apply {
                putIfAbsent("duanju_name", ixdaTra.ixdaTraName)
                putIfAbsent("duanju_id", ixdaTra.id.toString())
                putIfAbsent("peizhi_id", id)
                putIfAbsent("position", "主要推荐剧")
                putIfAbsent("chain_id", ixdaTra.requestId)
            })
    }

    /**
     * mViewTrack is created first because the carousel setup below can already send exposure
     * events, and config is read before them so they carry peizhi_id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewTrack = createViewTrack(view)
        config = PvPlayerRetainStrategy.config
        // An empty prefetched list means the series must be fetched now; the error layout becomes
        // a retry button.
        if (shortPlays.isEmpty()) {
            PvLOG.logDebug(
                "PvRetainStrategy",
                "【退出挽留弹窗】命中实验，实时请求挽留剧"
            )
            requestItems()
            view.findViewById<View>(ViewIds.errorLayout)?.setOnClickListener {
                requestItems()
            }
        } else {
            initViewPager()
        }
        // The close button reports its own reason and dismisses directly, which skips onCancel.
        viewBind.cover.setOnClickListener {
            reportClick("关闭按钮")
            dismiss()
        }
        viewBind.watchButton.setOnClickListener {
            reportClick("点击观看")
            watchClicked = true
            PvLOG.logDebug(
                "PvRetainStrategy",
                "点击观看按钮，弹窗关闭不算直接关闭"
            )
            openPlayer(getIxdaTra(currentPosition)?.requestId)
        }
        audioFocusListener = object : PvAudioFocusChangeListener {
            override fun onFocusChanged(focusChange: Int) {
                // Every kind of focus loss, including the one that allows ducking, pauses the
                // preview; regaining focus resumes it.
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        player.pausePlayback()
                    }

                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        player.pausePlayback()
                    }

                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        player.pausePlayback()
                    }

                    AudioManager.AUDIOFOCUS_GAIN -> {
                        player.startPlayback()
                    }

                    else -> {}
                }
            }
        }
        // The observer is registered before focus is requested; onDestroy removes the same
        // listener and abandons focus.
        AudioFocusManager.addObserver(audioFocusListener!!)
        AudioFocusManager.requestFocus()
    }


    /**
     * getOrNull yields null for any out-of-range position, for example while the list is still
     * empty before the request returns.
     */
    fun getIxdaTra(position: Int): PvIxdaTra? {
        return shortPlays.getOrNull(position)
    }

    /**
     * The tag row is shown only when buildTagPair returns a pair; otherwise it is hidden so tags
     * from the previous series do not remain.
     */
    fun bindCurrentItem() {
        if (shortPlays.isNotEmpty()) {
            val ixdaTra = getIxdaTra(currentPosition)
            if (ixdaTra != null) {
                viewBind.title.setText(ixdaTra.ixdaTraName)
                PvPlayerRetainStrategy
                    .buildTagPair(ixdaTra)
                    ?.let {
                        viewBind.tagLayout.setVisible()
                        viewBind.firstTag.setText(it.first.str)
                        viewBind.firstTag.setMode(it.first.mode)
                        viewBind.secondTag.setText(it.second.str)
                        viewBind.secondTag.setMode(it.second.mode)
                    } ?: run {
                    viewBind.tagLayout.setGone()
                }
            }
        }
    }

    /**
     * Opens the series at currentPosition from its first episode (order 0); the requestId argument
     * only fills the option's request id. Without VOD UI data a toast appears and the dialog stays
     * open.
     */
    fun openPlayer(requestId: String?) {
        val lordeRexEpisodeVodUi = getIxdaTra(currentPosition)?.lordeRexEpisodeVodUI
        if (lordeRexEpisodeVodUi != null) {
            // The strategy is reset and the options are set before the dialog and its host
            // activity are closed.
            PvPlayerRetainStrategy.reset()
            val option = LordeRexOption(
                lordeRexId = lordeRexEpisodeVodUi.lordeRex.id,
                episodeOrder = 0,
                data = lordeRexEpisodeVodUi.lordeRex,
                requestId = requestId
            )

            PlayerProviderLocator.getPlayerProvider()
                .setOptions(option)

            dismiss()
            requireActivity().finish()
        } else {
            ToastUtil.showStringRes(StringRes2.noContent)
        }
    }

    /**
     * Releases audio focus and stops the shared controller before the fragment is destroyed.
     */
    override fun onDestroy() {
        AudioFocusManager.removeObserver(audioFocusListener!!)
        AudioFocusManager.abandonFocus()
        player.stopPlayback()
        super.onDestroy()
    }

    /**
     * Pauses the preview while the fragment is not in the foreground; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        player.pausePlayback()
    }
}
