/*
 * Hosts a vertical ViewPager2 of short-video pages and drives one PlaybackController across them.
 * bindDataSource ties the view to a lifecycle owner and a list source, and onChanged diffs each
 * new list into the adapter, then may post a playback toggle for the current page. Page selection,
 * list refresh, lifecycle resume and audio-focus gain all lead to togglePlayback, which acts only
 * while the owner is at least RESUMED, binds the controller to the page's VideoView and starts it.
 * Player events are re-sent through a main-looper Dispatcher, and per-page state moves through
 * PvLifecycleBinder putData keys.
 */
package app.player.cover

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.identity2.Identifiable
import app.identity2.ItemListSource
import app.identity2.PlayableVideo
import app.soldatia.PvClickEvent
import app.soldatia.ViewPagerSlideTracker
import app.tracking.ExposureTracker
import audio.focus.AudioFocusListener
import audio.focus.AudioFocusManager
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.Asserts
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.view.PvLifecycleBinder
import event.ItemListEvent
import event.SimpleEvent
import event.StringEvent
import list.diff.CallbackFactory

/**
 * Registered as the lifecycle observer of whatever owner bindDataSource receives, and as the
 * observer of the bound source's list, so lifecycle events and list changes both arrive at this
 * one instance.
 */
class ShortVideoPageView : FrameLayout, LifecycleEventObserver, Observer<List<Identifiable>> {

    /**
     * 存储着资源信息列表
     */
    private var dataSource: ItemListSource<*>? = null

    private var lifecycleOwner: LifecycleOwner? = null

    /**进入 settling 状态时的页面位置*/
    private var lastPage: Int = 0

    /**
     * Created on ON_CREATE, and unregistered from AudioFocusManager either on ON_DESTROY or when
     * bindDataSource switches to another owner.
     */
    private var audioFocusListener: AudioFocusListener? = null
    private var pageCallbacks: MutableList<ViewPager2.OnPageChangeCallback>? = null

    /**
     * The default data adapter
     */
    private var adapter = DefaultCoverConfig()

    /**
     * The default play controller
     */
    private val playbackController = PlaybackController()

    /**
     * The default diff callback factor
     */
    private var settings = CallbackFactory.getDefaultFactory()

    /**
     * The default business scene
     */
    private var scene = "play"

    /**
     * Gates only the pause on audio-focus loss; focus gain calls resumePlayer whatever this flag
     * holds.
     */
    private var autoPlay: Boolean = true

    /**
     * 如果当前生命周期小于 ON_RESUME，则不自动播放
     */
    private var lifecycleEvent: Lifecycle.Event = Lifecycle.Event.ON_RESUME

    /**
     * 判断当前 pager是不是能被选择
     * 默认是可以被选择的
     */
    private var pageSelectEnabled:Boolean = true

    /**
     * Receives the adapter and this view through inject, holds shared keys such as
     * onPage_selected, page_item and completed_event, and supplies the overlay view that init adds
     * to this frame.
     */
    private val overlayView =
        PvLifecycleBinder(context).also {
            it.inject(adapter)
            it.inject(this)
        }

    /**
     * Declared after overlayView because it adds a ViewPagerSlideTracker block to it, and Kotlin
     * runs property initializers in declaration order.
     */
    private val pager = ViewPager2(context).apply {
        orientation = ViewPager2.ORIENTATION_VERTICAL
        adapter = this@ShortVideoPageView.adapter
        registerOnPageChangeCallback(ShortVideoPageCallback(this))
        (getChildAt(0) as? RecyclerView)?.apply {
            // With no item animator, change notifications from onChanged and refreshUrls rebind
            // pages in place without change animations.
            itemAnimator = null
        }

        overlayView.addBlock(ViewPagerSlideTracker(this))
    }

    /**
     * Starts only when the controller already has a VideoView bound, and the SimpleEvent is
     * dispatched before startPlayback is called; with no bound view a StringEvent is sent instead
     * and nothing starts.
     */
    private fun startPlaybackInner() {
        Log.e("PvShortVideoPageView", "startPlaybackInner")

        playbackController.videoView()?.let {
            eventDispatcher.obtain(SimpleEvent::class.java, this).dispatch()
            playbackController.startPlayback()
        }?: run {
            Log.e("PvShortVideoPageView", "onPageSelected_error2")
            val event = eventDispatcher.obtain(StringEvent::class.java, this)
            event.text = "未绑定 videoView"
            event.dispatch()
        }
    }

    /**
     * The non-playable check tests pager.currentItem rather than position; for such an item it
     * records position under onPage_selected and stops playback, so no earlier video keeps
     * running. Example: items [video, non-playable], currentItem 1 gives stopPlayback and
     * onPage_selected = 1.
     */
    private fun togglePlayback(position : Int) {
        // 如果是 false 说明被关闭展示，则当前 pager不能被选择
        if(!pageSelectEnabled) return
        if (adapter.getItems().isNotEmpty() && pager.currentItem < adapter.getItems().size ) {
            if(adapter.getItems()[pager.currentItem] !is PlayableVideo){
                overlayView.putData("onPage_selected",position)
                playbackController.stopPlayback()
                return
            }
        }
        // 判断是否存在父容器并且父容器的声明周期是否是resume状态
        getOwnerLifecycle()?.currentState?.isAtLeast(Lifecycle.State.RESUMED)?.takeIf { it }?.let {
            // The page view is null when that position is not laid out yet, which leads to the
            // error branch below.
            pager.findPageView(position).let { pageView ->
                if (pageView is VideoView) {
                    // Request audio focus when resume
                    AudioFocusManager.requestFocus()


                    // On the first bind the controller is bound to this page and started without
                    // the item checks done in the else branch.
                    if(playbackController.videoView() == null){
                        PvLOG.logError(
                            "TAG_PLAYER",
                            "PvShortVideoPageView#togglePlayback()  bind() & startPlayback()" +
                                    "  mController 中无videoView，开始播放"
                        )
                        playbackController.bind(pageView)
                        startPlaybackInner()
                    }else{
                        // A position outside the item list or a null item ends here with a
                        // StringEvent, after audio focus has already been requested.
                        if(position >= adapter.getItems().size || adapter.getItems()[position] == null){
                            PvLOG.logError(
                                "TAG_PLAYER",
                                "PvShortVideoPageView#togglePlayback()" +
                                        "  当前没有item 或 item 不可播放"
                            )
                            val event = eventDispatcher.obtain(StringEvent::class.java, this)
                            event.text = "当前页面未找到 数据"
                            event.dispatch()
                            return
                        }
                        // When the page changed, the old playback stops before the controller is
                        // bound to the new view; for the same view it goes straight to start.
                        if (pageView != playbackController.videoView()){
                            PvLOG.logError(
                                "TAG_PLAYER",
                                "PvShortVideoPageView#togglePlayback()" +
                                        " stopPlayback() &  bind() " +
                                        " mController 有不同的中不同的videoView "
                            )
                            playbackController.stopPlayback()
                            playbackController.bind(pageView)
                        }
                        PvLOG.logError(
                            "TAG_PLAYER",
                            "PvShortVideoPageView#togglePlayback()" +
                                    " startPlayback()  " +
                                    " 开始播放"
                        )
                        startPlaybackInner()
                    }

                    // Checked again because the first-bind branch reaches this point without a
                    // range check.
                    if(position < adapter.getItems().size){
                        overlayView.putData("page_item",adapter.getItems()[position])
                    }

                } else {
                    //如果没有播放view，则抛出错误事件
                    Log.e("PvShortVideoPageView", "onPageSelected_error")
                    val event = eventDispatcher.obtain(StringEvent::class.java, this)
                    event.text = "当前页面未找到 VideoView"
                    event.dispatch()
                    return
                }

                (overlayView.getData("onPage_selected", -1) as Int)?.let { lastPosition ->
                    if (lastPosition != position) {
                        overlayView.putData("onPage_selected",position)
                        dispatchToPageView("onPage_selected",position)
                    }
                }
            }
        }
    }
    /**
     * isDown true gives slidedown; the event goes to the current page's binder under
     * on_click_extra.
     */
    private fun trackSlide(isDown: Boolean) {
        Log.e("trackSlide", "trackSlide :$isDown")
        dispatchToPageView("on_click_extra", PvClickEvent(
            "page_slide", mutableMapOf(
                Pair("slide_type", if (isDown) "slidedown" else "slideup")
            )
        ))
    }

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Runs after overlayView and pager are built and before eventDispatcher, which is declared
     * below.
     */
    init {
        playbackController.addPlaybackListener(::onPlayerEvent)
        addView(
            overlayView.getOrCreateView(FrameLayout(context)), LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        )
    }

    /**
     * Delivers on the main looper; addEventListener asserts the main thread before registering.
     */
    private val eventDispatcher = Dispatcher(Looper.getMainLooper())

    /**
     * Returns the view stored as a tag on the item view, not the item view itself; null when the
     * first child is not a RecyclerView, the position is not laid out, or the tag is missing or
     * not a View.
     */
    private fun ViewPager2.findPageView(position: Int): View? {
        var pageView: View? = null
        ((getChildAt(0) as? RecyclerView))?.also { view ->
            val lm = (view.layoutManager as LinearLayoutManager?)
            pageView = lm?.findViewByPosition(position)?.getTag(R.id.c_play_page_content_view) as? View
        }
        return pageView
    }

    /**
     * 获取lifecycleOwner的Lifecycle
     */
    private fun getOwnerLifecycle(): Lifecycle? = lifecycleOwner?.lifecycle

    private fun refreshUrls() {
        // Rebinds every item with the updateUrl payload; an empty list gives a zero-length range.
        adapter.notifyItemRangeChanged(0, adapter.getItems().size, "updateUrl")
    }

    private fun onPlayerEvent(event: Event) {
        // Every player event goes to dispatcher listeners first, whatever its code, before the two
        // codes below get extra handling.
        eventDispatcher.dispatchEvent(event)
        when (event.code()) {
            // state error
            2009 -> {
                val code = (event as? StateError)?.e?.code ?: -1
                // Only this error code refreshes URLs; other codes, and events that are not a
                // StateError (mapped to -1), are ignored here.
                if (code == -499981) {
                    refreshUrls()  // 刷新一次Url
                }
            }
            // completed
            2008 -> {
                // A looping player never sets completed_event, and a null owner lookup skips it
                // too, because null == false is false.
                if (event.owner(Player::class.java)?.isLooping == false) {
                    overlayView.putData("completed_event", true)
                }
            }
        }
    }

    /**
     * Dispatch data to inner page view
     */
    fun dispatchToPageView(key: String, value: Any?) {
        getCurrentPageView()?.putData(key, value)
    }

    /**
     * Set the diff callback factory
     */
    fun setSettings(factory: CallbackFactory) {
        settings = factory
    }

    fun setScene(scene: String) {
        this.scene = scene
    }

    //当刷新列表或者发生其他可能导致竞态的操作时，调用此方法可以安全的选中当前position
    fun togglePlaybackSafely() {
        // Any exception from togglePlayback is dropped here, so callers after a list refresh
        // never see it.
        try {
            togglePlayback(pager.currentItem)
        } catch (e: Exception) {
        }
    }
    //判断当前 pager是不是能被选择
    fun setPageSelectEnabled(state: Boolean) {
       pageSelectEnabled = state
    }

    /**
     * Get the pager
     */
    fun getPager() = pager



    /**
     * Update data adapter
     *
     * @param block to update
     */
    fun withAdapter(block: DefaultCoverConfig.() -> Unit) {
        block.invoke(adapter)
    }

    fun addEventListener(listener: Dispatcher.EventListener) {
        Asserts.checkMainThread()
        eventDispatcher.addEventListener(listener)
    }

    /**
     * Bind data source and observe it
     */
    fun bindDataSource(lifecycleOwner: LifecycleOwner,dataSource: ItemListSource<*>) {
        // 如果上一个 生命周期不一样 那么我们需要重新添加观察者 更新生命周期
        if(this@ShortVideoPageView.lifecycleOwner != lifecycleOwner ){
            // On an owner change the view detaches from the old lifecycle, audio focus and data
            // first; adding itself to the new lifecycle replays events up to its current state, so
            // ON_CREATE builds a fresh focus listener.
            this@ShortVideoPageView.lifecycleOwner?.lifecycle?.removeObserver(this@ShortVideoPageView)
            audioFocusListener?.let { AudioFocusManager.removeObserver(it) }
            this@ShortVideoPageView.dataSource?.dataSource?.removeObserver(this@ShortVideoPageView)

            this@ShortVideoPageView.lifecycleOwner = lifecycleOwner
            this@ShortVideoPageView.lifecycleOwner?.lifecycle?.addObserver(this@ShortVideoPageView)

            // Same source under a new owner only needs re-observing, since its observer was
            // removed above; a different source falls through to the swap below.
            if(this@ShortVideoPageView.dataSource == dataSource){
                this@ShortVideoPageView.dataSource?.dataSource?.observe(lifecycleOwner,this)
                return
            }
        }

        if(this@ShortVideoPageView.dataSource != dataSource){
            this@ShortVideoPageView.dataSource?.dataSource?.removeObserver(this@ShortVideoPageView)
            this@ShortVideoPageView.dataSource = dataSource
            this@ShortVideoPageView.dataSource?.dataSource?.observe(lifecycleOwner,this)
        }

    }


    /**
     * Just get the controller
     */
    fun getPlaybackController(): PlaybackController = playbackController

    fun getAdapter(): DefaultCoverConfig {
        return adapter
    }

    /**
     * Get the child page view
     */
    fun getPageView(): PvLifecycleBinder? = overlayView

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Every loss type, transient ones included, pauses, but only with autoPlay on;
                // gain goes through resumePlayer's own checks.
                audioFocusListener = object : AudioFocusListener{
                    override fun onFocusChanged(i: Int) {
                        when (i) {
                            AudioManager.AUDIOFOCUS_GAIN -> // Resume playback
                                resumePlayer()
                            AudioManager.AUDIOFOCUS_LOSS,
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                                if (isAutoPlay()) {
                                    pausePlayer()
                                }
                            }
                        }
                    }
                }
                // 添加音频焦点监听者，用于处理打断事件
                AudioFocusManager.addObserver(audioFocusListener!!)
                // Uses scene as it stands now, so setScene must come before this event, which for
                // an already created owner fires inside bindDataSource.
                ExposureTracker.reportPageView(true, scene, context.applicationContext)
            }
            Lifecycle.Event.ON_RESUME -> {
                resumePlayer()
            }
            Lifecycle.Event.ON_PAUSE -> {
                pausePlayer()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // The binder is told first, then the focus listener is removed and focus
                // abandoned, then playback stops.
                overlayView.dispatchDestroy()
                AudioFocusManager.also {
                    it.removeObserver(audioFocusListener!!)
                    it.abandonFocus()
                }
                playbackController.stopPlayback()
            }
            else -> {}
        }
    }


    /**
     * Get the current page view
     */
    fun getCurrentPageView(): PvLifecycleBinder? {
        // Two tag hops: the content view stored on the item view, then the binder stored on that
        // content view.
        return pager.findPageView(pager.currentItem)?.getTag(R.id.page_block_binder) as? PvLifecycleBinder
    }

    val dataAdapter: DefaultCoverConfig
        get() = adapter

    inner class ShortVideoPageCallback(pager: ViewPager2) : PageCallback(pager) {
        override fun onPageSelected(position: Int, pager: ViewPager2) {
            Log.e("PvShortVideoPageView", "onPageSelected")
            // Playback is toggled before any extra callbacks hear of the selection.
            togglePlayback(position)
            pageCallbacks?.forEach { it.onPageSelected(position) }
        }

        override fun onPageScrollStateChanged(state: Int) {
            Log.e(
                "jdoe", "onPageScrollStateChanged===" + state + ",viewPager()" +
                        ".currentItem=" + pager.currentItem + ",mAdapter.size= " + dataAdapter.getItems().size)
            // Captured when the pager starts settling and compared once it is idle; settling at 3
            // and idle at 4 gives 3 < 4, a slidedown. Settling back to the same page tracks
            // nothing.
            if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                lastPage = pager.currentItem
            } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                (lastPage != pager.currentItem).takeIf { it }?.let {
                    trackSlide(lastPage < pager.currentItem)
                }
            }
            pageCallbacks?.forEach { it.onPageScrollStateChanged(state) }
        }
    }


    /**
     * Return true when a child fragment of the owner fragment is visible
     */
    fun hasVisibleChildFragment(): Boolean {
        val owner = lifecycleOwner
        if (owner != null && owner is Fragment) {
            // Only a Fragment owner is checked; any other owner, or none, counts as having no
            // visible child.
            owner.childFragmentManager.fragments?.forEach { f ->
                if (f?.isVisible == true) {
                    return true
                }
            }
        }
        return false
    }

    fun isAutoPlay(): Boolean {
        return autoPlay
    }

    override fun onChanged(list: List<Identifiable>) {
        // Diff and update
        val result = DiffUtil.calculateDiff(settings.create(adapter.getItems(), list))
        // Set new list
        adapter.setItems(list)
        // The diff is computed against the old items before setItems, and updates are dispatched
        // only after the new list is set, so rebinding reads the new items.
        result.dispatchUpdatesTo(adapter)

        // Track exposures
        ExposureTracker.reportVideoItems(list, scene)
        // Dispatch event for listen
        eventDispatcher.obtain(ItemListEvent::class.java, this).apply {
            items = list
        }.dispatch()

        // Posted so the toggle runs in a later main-thread message, after these adapter updates;
        // an out-of-range current position gives null from getOrNull and skips it.
        if (list.getOrNull(pager.currentItem) is PlayableVideo) {
            post {
                togglePlaybackSafely()
            }
        }
    }

    fun pausePlayer() {
        playbackController.player()?.also {
            // A completed non-looping video is left as is, while a looping one is paused even if
            // it reports completion.
            if (!it.isPaused() && (it.isLooping() || !it.isCompleted())) {
                playbackController.pausePlayback()
            }
        }
    }

    fun resumePlayer() {
        // 恢复视频播放
        if (lifecycleEvent != Lifecycle.Event.ON_RESUME) {
            return
        }

        // Resuming onto a non-playable current item returns without stopping playback, unlike
        // togglePlayback.
        if (adapter.getItems().isNotEmpty() && pager.currentItem < adapter.getItems().size ) {
            if(adapter.getItems()[pager.currentItem] !is PlayableVideo){
                return
            }
        }

        getOwnerLifecycle()?.currentState?.isAtLeast(Lifecycle.State.RESUMED)?.takeIf { it }?.also {
            // Skip when a child fragment of the owner is visible
            if (adapter.getItems().isNotEmpty() && pager.currentItem < adapter.getItems().size && !hasVisibleChildFragment()) {
                togglePlayback(pager.currentItem)
            }
        }
    }

    companion object


}
