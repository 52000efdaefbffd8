/*
 * Runs a paged short-video recommendation feed on top of the shared feed fragment base and wires
 * each episode page's interaction callbacks to intents on an interaction view model.
 * setupSceneView configures the scene view, optionally adds a one-time guide overlay, and
 * registers a cover factory whose options are filled by configureVodOptions. Player events arrive
 * in onEvent: the first StateStarted reveals the guide and schedules its removal, and
 * StateBindPlayer applies a start time held in the rec view model's shared fields. "Next" and
 * "open" callbacks either ask the player provider for another episode or move the pager to the
 * next page, wrapping to the first.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.episode.ui.FeedMaskBlockFactory
import app.episode.ui.PvLordeRexAdapter
import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import binding.GuideBinding
import app.callback2.LifecycleCallbacks
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.utils.event.Event
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexRecViewModel
import app.density.ViewUtils
import list.diff.CallbackFactory
import app.MainThreadHandler
import app.identity2.Identifiable
import app.request.IxdaTraIntent
import app.request.LordeRexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.grade.model.CommonPrefs
import app.player.cover.DefaultCoverConfig
import app.player.cover.SceneView
import app.service.PlayerProviderLocator
import shape.RoundedCorner
import shape.ShapeAppearance
import shape.ShapeFillDrawable
import app.theme.ColorRes
import app.theme.PvDimenRes
import track.ImageLoadListener
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.EpisodeIdentity
import app.unlock.LordeRexEpisodeVodUI

@Deprecated(
    "短剧推荐页面已废弃，该用compose实现"
)
class PvLordeRexRecFragment : PvAbsLordeRexFeedFragment<PvLordeRexRecViewModel>(),
    ImageLoadListener {

    /**
     * Holds the guide binding only from inflateGuide until the first StateStarted event; clearing
     * it there makes the guide handling run once.
     */
    private var guideBinding: GuideBinding? = null

    /**
     * Both view models are scoped to this fragment, so they live as long as the fragment instance
     * does.
     */
    private val recViewModel by viewModels<PvLordeRexRecViewModel>()
    private val interactionViewModel by viewModels<PvLordeRexInteractionViewModel>()

    companion object {
        // Preference key that is set to true once the guide has been shown; setupSceneView skips
        // the guide while it is true.
        private const val GUIDE_SP_KEY = "sp_key_guide_ss_rec"

        @JvmStatic
        private fun removeGuideView(
            fragment: PvLordeRexRecFragment,
            binding: GuideBinding
        ) {
            // A null scene view skips the removal; the binding comes from the delayed task posted
            // in onEvent.
            fragment.getSceneView()?.removeView(binding.root)
        }


        @JvmStatic
        private fun bindAdapterConfig(
            fragment: PvLordeRexRecFragment,
            sceneView: SceneView,
            adapterApply: DefaultCoverConfig
        ) {
            val pageView = sceneView.pageView
            // Registers a cover factory for LordeRexEpisodeVodUI items; inside the trailing
            // lambda, this is the options object, which configureVodOptions fills with the
            // interaction handlers.
            adapterApply.register(
                LordeRexEpisodeVodUI::class.java,
                FeedMaskBlockFactory(
                    PvLordeRexAdapter.Options2(
                        fragment, pageView,
                        2
                    ) {
                        configureVodOptions(fragment, this)
                    }
                )
            )
        }

        /**
         * 配置点赞、取消点赞、收藏、取消收藏、下一集及打开剧集的回调。
         *
         * 该方法定义了视频播放页上一系列用户交互操作的处理逻辑，
         * 包括点赞、取消点赞、收藏、取消收藏、切换下一集以及打开剧集。
         *
         * @param fragment 当前 Fragment 实例，用于访问 ViewModel 或其他共享资源
         * @param vodOption 配置选项对象，用于设置各个操作的回调函数
         */
        @JvmStatic
        private fun configureVodOptions(
            fragment: PvLordeRexRecFragment,
            vodOption: LifecycleCallbacks
        ) {
            // The dismiss handler sends a like intent for the episode.
            vodOption.setOnDismiss { /**点赞*/
                onLikeClick(fragment, it)
            }
            // The show handler goes to onShareClick, which sends an unlike intent.
            vodOption.setOnShow {/**取消点赞**/
                onShareClick(fragment, it)
            }
            // The load handler sends a collect intent, and the update handler below sends an
            // uncollect intent.
            vodOption.setOnLoad {/**收藏**/
                onCollectClick(fragment, it)
            }
            vodOption.setOnUpdate {/**取消收藏**/
                onDownloadClick(fragment, it)
            }
            vodOption.setOnTouch {/**下一集**/
                playNextVod(fragment, it)
            }
            vodOption.setOnBind {/**打开剧集，已播完则进入下一集**/
                onPlaybackCompleted(fragment, it)
            }
        }

        @JvmStatic
        private fun onLikeClick(
            fragment: PvLordeRexRecFragment,
            vodUI: LordeRexEpisodeVodUI
        ) {
            // Sends both the series id and the episode id, so the like is recorded per episode.
            fragment.interactionViewModel.sendIntent(
                IxdaTraIntent.PvLikeEpisode(
                    vodUI.lordeRex.seriesId,
                    vodUI.episode.episodeId
                )
            )
        }

        @JvmStatic
        private fun onShareClick(
            fragment: PvLordeRexRecFragment,
            vodUI: LordeRexEpisodeVodUI
        ) {
            // Sends the same series and episode ids as the like, but as an unlike intent.
            fragment.interactionViewModel.sendIntent(
                IxdaTraIntent.PvUnlikeEpisode(
                    vodUI.lordeRex.seriesId,
                    vodUI.episode.episodeId
                )
            )
        }

        @JvmStatic
        private fun onCollectClick(
            fragment: PvLordeRexRecFragment,
            vodUI: LordeRexEpisodeVodUI
        ) {
            // Collect and uncollect carry only the series id, so they apply to the whole series
            // rather than to one episode.
            fragment.interactionViewModel.sendIntent(
                IxdaTraIntent.PvCollect(
                    vodUI.lordeRex.seriesId
                )
            )
        }

        @JvmStatic
        private fun onDownloadClick(
            fragment: PvLordeRexRecFragment,
            vodUI: LordeRexEpisodeVodUI
        ) {
            fragment.interactionViewModel.sendIntent(
                IxdaTraIntent.PvUncollect(
                    vodUI.lordeRex.seriesId
                )
            )
        }

        @JvmStatic
        private fun playNextVod(
            fragment: PvLordeRexRecFragment,
            vodUI: LordeRexEpisodeVodUI
        ) {
            // With a target count of 10 and episode order 3, the provider gets series options for
            // episode 4; at order 10 the test fails and the pager moves instead.
            if (vodUI.lordeRex.targetEpisodeCount > vodUI.episode.episodeOrder) {
                PlayerProviderLocator.getPlayerProvider().setOptions(
                    LordeRexOption(
                        vodUI.lordeRex.seriesId,
                        vodUI.episode.episodeOrder + 1,
                        data = vodUI.lordeRex,
                        requestId = vodUI.lordeRex.chainId
                    )
                )
            } else {
                //当前已经是最后一集
                fragment.getSceneView()?.pageView?.pager?.let {
                    // With 5 pages and currentItem 4 the pager jumps to page 0 without animation;
                    // otherwise it scrolls to the next page.
                    if (it.currentItem == (it.adapter?.itemCount ?: 0) - 1) {
                        it.setCurrentItem(0, false)
                    } else {
                        it.setCurrentItem(it.currentItem + 1)
                    }
                }
            }
        }

        @JvmStatic
        private fun onPlaybackCompleted(
            fragment: PvLordeRexRecFragment,
            vodUI: LordeRexEpisodeVodUI
        ) {
            // Any missing link in the scene view, controller or player chain counts as not
            // completed.
            val isCompleted =
                fragment.getSceneView()?.pageView?.playbackController?.player()?.isCompleted
                    ?: false
            // A completed episode follows the same steps as playNextVod, moving to the next
            // episode or to the next pager page.
            if (isCompleted) {
                if (vodUI.lordeRex.targetEpisodeCount > vodUI.episode.episodeOrder) {
                    PlayerProviderLocator.getPlayerProvider().setOptions(
                        LordeRexOption(
                            vodUI.lordeRex.seriesId,
                            vodUI.episode.episodeOrder + 1,
                            data = vodUI.lordeRex,
                            requestId = vodUI.lordeRex.chainId
                        )
                    )
                } else {
                    //当前已经是最后一集
                    fragment.getSceneView()?.pageView?.pager?.let {
                        if (it.currentItem == (it.adapter?.itemCount ?: 0) - 1) {
                            it.setCurrentItem(0, false)
                        } else {
                            it.setCurrentItem(it.currentItem + 1)
                        }
                    }
                }
            } else {
                // Reopens the same episode at the player's current position, falling back to 0
                // when no player is available.
                val progress =
                    fragment.getSceneView()?.pageView?.playbackController?.player()?.currentPosition
                        ?: 0L
                PlayerProviderLocator.getPlayerProvider().setOptions(
                    LordeRexOption(
                        vodUI.lordeRex.seriesId,
                        vodUI.episode.episodeOrder,
                        progress,
                        data = vodUI.lordeRex,
                        requestId = vodUI.lordeRex.chainId
                    )
                )
            }
        }
    }

    /**
     * Builds the guide view with corners of 4dp radius and 5dp size and a tinted solid fill, then
     * stores the binding in the field that onEvent reads.
     */
    private fun inflateGuide(context: Context): GuideBinding {
        val guideBinding =
            GuideBinding.inflate(LayoutInflater.from(context))
        val shapeAppearance =
            ShapeAppearance.builder().setAllCorners(RoundedCorner())
                .setCornerRadius(ViewUtils.dpFloatToPx(4))
                .setCornerSize(FixedCornerSize(ViewUtils.dpFloatToPx(5)))
                .build()

        guideBinding.guideView.background =
            ShapeFillDrawable(shapeAppearance).apply {
                setTint(
                    ContextCompat.getColor(
                        context,
                        ColorRes.guideBackground
                    )
                )
                style = Paint.Style.FILL
            }
        this.guideBinding = guideBinding
        return guideBinding
    }

    override fun getViewModel(): PvLordeRexRecViewModel {
        return recViewModel
    }

    override fun onEvent(event: Event) {
        super.onEvent(event)
        // The guide is only made visible once playback has started, and the preference is saved at
        // that moment.
        if (event is StateStarted) {
            guideBinding?.let {
                CommonPrefs.putBooleanPref(GUIDE_SP_KEY, true)
                guideBinding = null
                ViewUtils.setVisible(it.root)
                // Removes the guide from the scene view 5000 ms after it was shown.
                MainThreadHandler.postDelayed(5000) {
                    removeGuideView(this, it)
                }
            }
            // Playback that starts while the fragment is not resumed is paused right away.
            if (!isResumed) {
                getSceneView()?.pageView?.playbackController?.pausePlayback()
            }
        } else if (event is StateBindPlayer) {
            // Start time is applied only if the stored episode matches the item being bound and
            // the stored value is positive.
            val videoModel = PvLordeRexRecViewModel.selectedEpisode
            val episode = getCurrentVodItem() as? EpisodeIdentity
            val seriesId = PvLordeRexRecViewModel.selectedSeriesId
            if (videoModel != null
                && videoModel.lordeRexId == episode?.lordeRexId
                && seriesId > 0
            ) {
                // The stored value is passed to the player as its start time, and both shared
                // fields are then cleared so it is used only once.
                event.player?.setStartTime(seriesId)
                PvLordeRexRecViewModel.selectedSeriesId = 0L
                PvLordeRexRecViewModel.selectedEpisode = null
            }
        }
    }

    override fun getBannerHeight(): Int {
        // Falls back to 53dp in pixels when no context is attached.
        return context?.resources?.getDimension(PvDimenRes.bannerHeight)?.toInt()
            ?: ViewUtils.dpFloatToPx(53).toInt()
    }

    override fun initData() {
        super.initData()
        // Main-tab touch events are collected only while the fragment is resumed, and collection
        // suspends otherwise.
        lifecycleScope.launchWhenResumed {
            PvIMainTabProvider.getProvider()?.getTouchEvents()
                ?.collect(MainTabEventCollector(this@PvLordeRexRecFragment))
        }
        // Interaction intents are collected on the main thread, but the rec view model's
        // interaction flow is collected on the Default dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            interactionViewModel.intentFlow.collect(InteractionIntentCollector(this@PvLordeRexRecFragment))
        }
        lifecycleScope.launch(Dispatchers.Default) {
            getViewModel().getInteractionFlow().collect( InteractionFlowCollector(this@PvLordeRexRecFragment))
        }
    }


    override fun setupSceneView(sceneView: SceneView) {
        super.setupSceneView(sceneView)
        // The guide is added at the bottom-right only until the preference is set, which happens
        // on the first StateStarted event.
        if (!CommonPrefs.getBooleanPref(GUIDE_SP_KEY, false)) {
            val guideBinding = inflateGuide(sceneView.context)
            sceneView.addView(
                guideBinding.root,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.RIGHT
                }
            )
        }
        // Slide and double-tap gestures are switched off for this feed.
        sceneView.controls.enableSlide = false
        sceneView.controls.enableDoubleTap = false
        // The adapter config is registered through withAdapter, so each episode cover gets the
        // interaction callbacks.
        sceneView.pageView.withAdapter {
            bindAdapterConfig(this@PvLordeRexRecFragment, sceneView, this)
        }

        sceneView.pageView.settings = PageSelectionListener()
        // Pushes the controls down by twice the status bar height.
        sceneView.controls.marginTop = ImmersionBar.getStatusBarHeight(this) * 2
    }


    override fun getDisplayName(): String {
        return "recommendfeed"
    }

    /**
     * Only LordeRexEpisodeVodUI items are tracked, under the event name enter_recommendfeed_page
     * with the properties filled by reportUnlock.
     */
    override fun onVodItemSelected(vodItem: Identifiable) {
        super.onVodItemSelected(vodItem)
        (vodItem as? LordeRexEpisodeVodUI)?.let { vod ->
            getViewTrack().let {
                it.trackWithFlags(
                    "enter_${getDisplayName()}_page",
                    JSONObject().apply { vod.reportUnlock(this) },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The current pager index is passed on resume and may be null when there is no scene view.
        getViewModel().syncProgress(getSceneView()?.pageView?.pager?.currentItem)
    }

    override fun onTrackEvent(track: Trackable, event: String, props: JSONObject?): Boolean {
        // The bar_tab value is added only when the properties don't already carry one, and nothing
        // is added when props is null.
        props?.putIfAbsent("bar_tab", "For you")
        return super.onTrackEvent(track, event, props)
    }

    /**
     * 实体自动比较器
     */
    class DiffCallback(oldList: List<Any?>, newList: List<Any?>) :
        CallbackFactory.ListCallback(oldList, newList) {
        /**
         * Two EpisodeIdentity items count as the same entry when their lordeRexId values match;
         * other types use the base comparison.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return if (oldItem is EpisodeIdentity && newItem is EpisodeIdentity) {
                oldItem.lordeRexId == newItem.lordeRexId
            } else super.areItemsTheSame(oldItemPosition, newItemPosition)
        }

        /**
         * Contents are treated as unchanged when both Identifiable items have the same uuid; other
         * types use the base comparison.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return if (oldItem is Identifiable && newItem is Identifiable) {
                oldItem.uuid == newItem.uuid
            } else super.areContentsTheSame(oldItemPosition, newItemPosition)
        }
    }

    override fun getDisplayType(): String {
        return "推荐feed页"
    }


}
