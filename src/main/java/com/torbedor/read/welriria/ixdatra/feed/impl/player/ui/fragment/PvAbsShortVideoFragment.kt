/*
 * A base fragment for a paged short-video player creates a SceneView as its root, binds it to the
 * view model's data source and listens for player events and pager page changes. Page changes and
 * resumes go through selectItemDelayed, which posts a 10 ms check that the item is still current
 * before calling onFirstItemSelected or onItemSelected. Player state events start and pause a
 * PvDurationTracker, whose totals are uploaded in onPause. Loading, success and error states from
 * the view model's flow are collected while resumed and shown on the scene view. Subclasses supply
 * viewModel and override the open hooks.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.MainThreadHandler
import app.identity2.Identifiable
import app.player.cover.SceneView
import app.theme.ColorRes
import app.unlock.LordeRexEpisodeVodUI
import app.alvefen.AlveFenListener
import analytics.PlayerStatsTracker
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.event.StateStopped
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvAbsShortVideoViewModel
import kotlinx.coroutines.flow.collectLatest
import mine.state.VideoState
import playtime.PvDurationTracker
import welriria.scene.SceneStatusView as PvVestSceneStatusControlBlock

abstract class PvAbsShortVideoFragment<PvItem : Identifiable, VM : PvAbsShortVideoViewModel<PvItem>> : PvFragmentBase() {

    companion object {
        private const val TAG = "player_page"
    }

    abstract val viewModel : VM

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view lifecycle
     * and callers go through the nullable sceneView.
     */
    private var sceneViewRef: SceneView? = null

    val sceneView: SceneView? get() = sceneViewRef

    /**
     * Updated only on StateStarted, so it holds the item that last began playback, not the one
     * last shown.
     */
    private var lastPlayedItem: PvItem? = null

    val playedItem: PvItem? get() = lastPlayedItem

    /**
     * Compared by reference in handleVisibleItem so repeated selection of the same item does not
     * call onItemSelected again.
     */
    private var lastSelectedItem: PvItem? = null

    private val alveFenListener: AlveFenListener = AlveFenListener { handleUsrEvent(it) }

    private val playerEventListener = Dispatcher.EventListener {
        handlePlayerEvent(it!!)
    }

    open fun getTopMargin(): Int {
        return 0
    }

    private fun handleUsrEvent(event: AlveFenListener.UsrEvent) {
        when (event) {
            is AlveFenListener.PvAlveFenEvent -> {
                onUsrChanged(event.new, event.old)
            }
        }
    }

    open fun onUsrChanged(new: String, old: String) {
    }

    open fun onFirstFramePlay() {
    }

    /**
     * 用户切换视频
     */
    open fun onPageChanged(position: Int) {
        // The position argument is unused; getCurrentItem reads the pager's current item instead.
        selectItemDelayed(getCurrentItem())
    }

    /**
     * Built when the fragment is constructed; each tracked interval is forwarded to
     * onPlayTimeTracked.
     */
    private val durationTracker = PvDurationTracker(getDisplayName()) { start, end, duration ->
        onPlayTimeTracked(start, end, duration)
    }

    open fun onPlayTimeTracked(startTime: Long, endTime: Long, stayTime: Long) {
        PvLOG.logDebug(
            TAG,
            "【播放器】播放器计时 " +
            "startTime：$startTime，endTime：$endTime，stayTime：$stayTime"
        )
    }

    fun isPlaying() : Boolean {
        // Returns false when the view is destroyed or no player is attached yet.
        val player = sceneView?.pageView?.getPlaybackController()?.player()
        return player != null && player.isPlaying
    }


    open fun handlePlayerEvent(event: Event) {
        when (event) {
            is StateStarted -> {
                durationTracker.start()
                // Taken from the pager position at the moment playback starts.
                lastPlayedItem = getCurrentItem()
            }
            is StatePaused -> durationTracker.pause()

            is StateStopped -> durationTracker.pause()

            is StateCompleted -> durationTracker.pause()

            is StateError -> {
                PvLOG.logErrorWithThrowable(
                    TAG, "【播放器】异常",
                    event.e
                )
            }
        }
    }

    open fun onFirstItemSelected(vodItem: PvItem) {
    }

    open fun onItemSelected(vodItem: PvItem) {
    }

    /**
     * 第一次选中item
     **/
    protected var firstSelectionPending : Boolean = true

    protected fun selectItemDelayed(vodItem: PvItem?) {
        if (vodItem == null) {
            return
        }
        // 延迟收集，防止用户滑动太快，或者切换tab太快
        MainThreadHandler.postDelayed(10) {
            handleVisibleItem(vodItem)
        }
    }

    private fun handleVisibleItem(vodItem: PvItem) {
        // A post that lands after the fragment has paused is dropped.
        if (!isResumed) {
            return
        }
        // Drops stale posts: if the user is on item A and swipes to B within 10 ms, A's post sees
        // B as current and returns here.
        if (vodItem !== getCurrentItem()) {
            return
        }
        // The first selection calls both hooks, even when the item equals lastSelectedItem from
        // before the pause.
        if (firstSelectionPending) {
            firstSelectionPending = false
            onFirstItemSelected(vodItem)
        } else {
            if (lastSelectedItem === vodItem) {
                return
            }
        }
        lastSelectedItem = vodItem
        onItemSelected(vodItem)
    }

    open fun getInitialPosition() :Int = 0

    //初始化
    open fun initData() {
        // The listener is removed in onDestroy.
        requireAccount().addLoginListener(alveFenListener) // 目前只监听用户切换
        // Collection is suspended while the fragment is not resumed, and collectLatest cancels
        // handling of an older state when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getStateFlow().collectLatest { stateEvent ->
                val sceneView = sceneView ?: return@collectLatest
                PvLOG.logDebug(TAG, "【播放器】数据请求事件 $stateEvent")
                when (stateEvent) {
                    is VideoState.LoadingVideoState -> {
                        //当播放器第一次加载数据或者刷新数据的时候，显示loading
                        val currentList = viewModel.dataSource.value
                        // The loading view appears only when no items are loaded yet, so a
                        // load-more request leaves existing content visible.
                        if (currentList.isNullOrEmpty()) {
                            sceneView.showLoading()
                        }
                    }

                    is VideoState.SuccessVideoState -> {
                        val result = stateEvent
                        sceneView.updateState(
                            true,
                            result.isRefresh,
                            result.isHasNext
                        )

                        //刷新之后，将当前播放器软复位到列表的开头。
                        if (result.isRefresh && result.videoModels.isNullOrEmpty().not()) {
                            // Posted 10 ms later so the pager has the refreshed items before it
                            // jumps to getInitialPosition without animation.
                            val pager = sceneView.pageView.getPager()
                            pager.postDelayed({
                                pager.setCurrentItem(getInitialPosition(), false)
                            }, 10)
                        }
                    }

                    is VideoState.ErrorState -> {
                        PvLOG.logError(
                            TAG,
                            "【播放器】数据请求失败，" +
                            "code:${stateEvent.code},msg:${stateEvent.msg}"
                        )
                        onRequestError(stateEvent)
                        // The third argument is true when the failed request was a load-more and
                        // false when it was a refresh.
                        sceneView.updateState(
                            false,
                            stateEvent.isRefresh,
                            !stateEvent.isRefresh
                        )
                    }
                }
            }
        }
    }

    open fun onRequestError(event: VideoState.ErrorState) {
    }

    open fun getEventMapExt(): Map<String, Any>? {
        // A new map is built on each call, and each key reads getCurrentItem on its own.
        val map = mutableMapOf<String, Any>()
        // Keys are always present; an empty string stands in when the current item is not a
        // LordeRexEpisodeVodUI.
        map.putIfAbsent(
            "play_id",
            (getCurrentItem() as? LordeRexEpisodeVodUI)?.uuid ?: ""
        )
        map.putIfAbsent(
            "episodes_id",
            (getCurrentItem() as? LordeRexEpisodeVodUI)?.episode?.episodeId ?: ""
        )
        return map
    }

    open fun initSceneView(sceneView: SceneView) {
        // The tracker gets the first-frame hook and a supplier that calls getEventMapExt each
        // time, with null treated as an empty map.
        PlayerStatsTracker(
            sceneView,
            this,
            this::onFirstFramePlay,
            { getEventMapExt().orEmpty() }
        )
        // Uses 0 as the color when the fragment has no context.
        sceneView.setBackgroundColor(getContext()?.getColor(ColorRes.background) ?: 0)

        sceneView.setOverlayLayout(PvVestSceneStatusControlBlock {
            it.topMargin = getTopMargin()
        })
        sceneView.pageView.setScene(viewModel.tag)
        sceneView.pageView.bindDataSource(this, viewModel)

        sceneView.pageView.getPager().registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Selection is scheduled first and then the tracker is paused. The next StateStarted
            // starts timing again for the new page.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                onPageChanged(position)
                durationTracker.pause()
            }
        })
        sceneView.pageView.addEventListener(playerEventListener)
    }

    /**
     * 当前播放的Item
     */
    fun getCurrentItem(): PvItem? {
        // Returns null when no data is loaded or the position is out of range. For example, with 3
        // items and the pager at 5 the result is null. Position 0 is used when there is no scene
        // view.
        val list = viewModel.dataSource.value ?: return null
        val position = sceneView?.pageView?.getPager()?.currentItem ?: 0
        return list.getOrNull(position)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The root view is a new SceneView, kept in sceneViewRef for initSceneView and the state
        // collector.
        return SceneView(inflater.getContext()).also {
            this.sceneViewRef = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initSceneView runs before initData, so the collector finds a non-null sceneView once it
        // starts.
        val sceneView = sceneView
        if (sceneView != null) {
            initSceneView(sceneView)
        }
        initData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Later state events and isPlaying then see a null scene view and skip their work.
        sceneViewRef = null
    }

    override fun onDestroy() {
        super.onDestroy()
        requireAccount().removeLoginListener(alveFenListener)
    }

    override fun onPause() {
        super.onPause()
        // Sends the tracked play time and resets first-selection handling for the next resume.
        durationTracker.upload()
        firstSelectionPending = true
    }

    override fun onResume() {
        super.onResume()
        // This adds to the 10 ms delay inside selectItemDelayed, so the selection check runs about
        // 20 ms after resume.
        MainThreadHandler.postDelayed(10) {
            selectItemDelayed(getCurrentItem())
        }
        // A start time of 0 is read as the tracker not running. If the player is already playing,
        // timing restarts without waiting for a StateStarted event.
        if (isPlaying() && durationTracker.getStartTime() == 0L) {
            durationTracker.start()
        }
    }
}
