/*
 * Shows a bottom sheet that lists a series' episodes in pages of 30, with one tab per page
 * labelled by its range of episode orders. Its data comes from a view model shared with the parent
 * fragment: series info fills the header, the episode list is split into pager pages, and the
 * current play order marks which item is playing. When the pager settles on a page that still
 * holds an idle or failed placeholder, the view model is asked to load that page. Tapping an
 * episode sets it as the current play order, reports a click and dismisses the sheet, and each
 * dismissal also reports a close event. All tracking goes through one page view track, which adds
 * the page name and type to every params object it sends.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import account.MineProviderAccess
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ScreenUtil
import app.ui.binding.PlayerHeaderBinding
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvEpisodesItemPlaceholderData
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel
import app.density.ViewUtils
import app.episode.ui.EpisodeListAdapter
import image.fetch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import palette.IndicatorColorRes
import com.google.android.material.tabs.TabLayout as PvTabLayout
import com.google.android.material.tabs.TabLayoutMediator as PvTabLayoutMediator
import app.theme.ColorRes
import app.unlock.EpisodeIdentity
import app.unlock.NoOpEvent
import app.unlock.SelectionEpisodeUI
import app.unlock.LordeRexEpisodeVodUI

/**
 * Implements TrackInfo so that its display name and type feed both the event names and the page
 * params.
 */
class PvLordeRexSelectionEpisodeDialogFragment : BottomSheetDialogFragment(), TrackInfo {
    companion object DialogLauncher {
        /**
         * show and dismissFrom both use this tag in the host's child fragment manager, so
         * dismissFrom only reaches a dialog opened through show.
         */
        private const val TAG = "short_series_selection_episode_dialog_fragment"
        /**
         * Episodes per pager page; it also sets the initial page and the size passed when a page
         * is loaded.
         */
        private const val PAGE_SIZE = 30

        /**
         * Because the dialog joins the given fragment's child fragment manager, that fragment
         * becomes the parent whose view model store it shares.
         */
        fun show(fragment: Fragment): PvLordeRexSelectionEpisodeDialogFragment {
            val dialog = PvLordeRexSelectionEpisodeDialogFragment()
            dialog.show(fragment.childFragmentManager, TAG)
            return dialog
        }

        fun dismissFrom(fragment: Fragment) {
            (fragment.childFragmentManager.findFragmentByTag(TAG) as? PvLordeRexSelectionEpisodeDialogFragment)?.dismiss()
        }
    }

    /**
     * Scoped to the parent fragment when one exists, so the sheet reads and writes the same
     * episode state as the screen that opened it; with no parent it uses its own store.
     */
    val viewModel: PvLordeRexEpisodesViewModel by viewModels(
        ownerProducer = { getViewModelOwner(this) }
    )

    /**
     * Set in onCreateView; every use goes through a safe call, so calls made before then or after
     * teardown do nothing.
     */
    private var binding: PlayerHeaderBinding? = null
    private var viewTrack: ViewTrack? = null

    private val adapter = m3.EpisodeAdapter().apply {
        // EpisodeListAdapter receives onEpisodeClick, so taps on episode cells come back to this
        // fragment.
        f(List::class.java, EpisodeListAdapter(::onEpisodeClick))
    }

    private fun onEpisodeClick(episodeData: SelectionEpisodeUI) {
        // Tapping the episode that is already playing does nothing and keeps the sheet open.
        if (episodeData.isPlaying) return
        viewModel.setHasMore(true)
        viewModel.setCurPlayOrder(episodeData.data.episodeOrder)
        viewTrack?.trackWithFlags(
            event = "click_${getDisplayName()}_content",
            params = JSONObject().apply {
                putIfAbsent("position", "剧集")
                // The tab label is read at the pager's current item, preferring the custom
                // TextView text that bindTab set over the tab's own text; it is null when the
                // layout or tab is missing.
                val tabText: CharSequence? = binding?.let { pvBinding ->
                    val layout = pvBinding.tabLayout ?: return@let null
                    val pagePosition = pvBinding.viewPager?.currentItem ?: 0
                    val tab = layout.getTabAt(pagePosition) ?: return@let null
                    (tab.getCustomView() as? TextView)?.text ?: tab.getText()
                }
                putIfAbsent("top_tab", tabText)
                // VOD episodes write their own unlock fields into this JSON; other episodes get
                // their order, series id and, once the series is loaded, the series name.
                when (val data = episodeData.data) {
                    is LordeRexEpisodeVodUI -> {
                        data.reportUnlock(this)
                    }
                    else -> {
                        putIfAbsent("juji_name", "${data.episodeOrder}")
                        putIfAbsent("duanju_id", data.lordeRexId)
                        viewModel.seriesLive.value?.let {
                            putIfAbsent("duanju_name", it.seriesName)
                        }
                    }
                }
            }
        )
        // DialogFragment.dismiss leads to onDismiss, so an episode click sends both this click
        // event and the close event.
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return PlayerHeaderBinding.inflate(inflater).apply {
            tabLayout.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
            // Pager height is derived from the screen width and a six-column cell size.
            viewPager.layoutParams?.apply {
                val screenWidth = ScreenUtil.getScreenWidth(context)
                val gridWidth = screenWidth - ViewUtils.dpToPx(80).toInt()
                val gridItemSize = gridWidth / 6
                // For example, a 1080 px screen at 3 px per dp gives a grid width of 840, a cell
                // size of 140 and a height of 1080 - 120 - 140 = 820 px.
                height = screenWidth - ViewUtils.dpToPx(40).toInt() - gridItemSize
            }
            // addTrackParams runs as the hook for every event sent through this track.
            viewTrack = PageViewTrack(this@PvLordeRexSelectionEpisodeDialogFragment, root, ::addTrackParams)
            binding = this
        }.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs for every way the sheet closes, so the event below and the close report are
        // not limited to the close icon.
        super.onDismiss(dialog)
        viewModel.emitEpisodesEvent(NoOpEvent())
        viewTrack?.trackWithFlags(
            event = "click_${getDisplayName()}_content",
            params = JSONObject().apply {
                putIfAbsent("position", "关闭")
                putIfAbsent("content", "关闭")
                viewModel.seriesLive.value?.let {
                    putIfAbsent("duanju_id", it.seriesId)
                    putIfAbsent("duanju_name", it.seriesName)
                }
                // The current episode is looked up by play order; if none is found, the juji
                // fields are left out.
                viewModel.getEpisodeByOrder(viewModel.curPlayOrder)?.let {
                    putIfAbsent("juji_id", it.episodeId)
                    putIfAbsent("juji_name", "${it.order}")
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Sent with null params, so addTrackParams adds nothing to this event.
        viewTrack?.trackWithFlags(
            event = "__event_page_on_resume",
            params = null
        )
        viewTrack?.trackWithFlags(
            event = "enter_${getDisplayName()}_page",
            params = JSONObject().apply {
                viewModel.seriesLive.value?.let {
                    putIfAbsent("duanju_id", it.seriesId)
                    putIfAbsent("duanju_name", it.seriesName)
                }
                viewModel.getEpisodeByOrder(viewModel.curPlayOrder)?.let {
                    putIfAbsent("juji_id", it.episodeId)
                    putIfAbsent("juji_name", "${it.order}")
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        binding?.run {
            icon.setOnClickListener(::onCloseClick)
            viewPager.adapter = adapter
            // Loading waits until scrolling is idle, so the pages passed during a fling are not
            // requested.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        requestEpisodePage(viewPager.currentItem)
                    }
                }
            })
            tabLayout.setTabMode(PvTabLayout.MODE_SCROLLABLE)
            tabLayout.setTabRippleColor(null)
            tabLayout.setTabGravity(PvTabLayout.GRAVITY_FILL)
            tabLayout.setSelectedTabIndicatorColor(context.getColor(IndicatorColorRes.indicator))
            tabLayout.addOnTabSelectedListener(TabStyleCallback(context))

            // The pager adapter must already be set when attach runs; the mediator then builds one
            // tab per page and labels each through bindTab.
            PvTabLayoutMediator(tabLayout, viewPager) { tab, position ->
                bindTab(context, tab, position)
            }.attach()
        }

        // These are registered after the pager and tabs are set up, because each handler writes
        // into them.
        viewModel.seriesLive.observe(this, ::bindSeries)
        viewModel.dataSource.observe(this, ::onEpisodesChanged)
        viewModel.curPlayOrderLive.observe(this, ::onSelectedEpisodeChanged)
    }

    // Requests the episodes of the settled page when it still holds an idle or failed placeholder.
    private fun requestEpisodePage(position: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The page at this position must be a list; a missing or non-list page ends the
            // request.
            val list = adapter.a().getOrNull(position) as? List<*> ?: return@launch
            // Only the first idle or failed placeholder on the page is used; placeholders of any
            // other type never trigger a load.
            val placeholder = list.mapNotNull { (it as? SelectionEpisodeUI)?.data as? PvEpisodesItemPlaceholderData }.firstOrNull {
                isRequestable(it)
            } ?: return@launch
            // The last argument grows with the page, for example 60 for the second page (position
            // 1).
            viewModel.loadEpisodes(placeholder.lordeRexId, placeholder.episodeOrder, (position + 1) * PAGE_SIZE)
        }
    }

    private fun isRequestable(data: PvEpisodesItemPlaceholderData): Boolean =
        data.type == PvEpisodesItemPlaceholderData.PvType.Idle
                || data.type == PvEpisodesItemPlaceholderData.PvType.Error

    override fun getDisplayName(): String
        = "selection"

    override fun getDisplayType(): String
        = "选集页"

    /**
     * Always returns true; null params are left unchanged.
     */
    private fun addTrackParams(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        params?.putIfAbsent("page", getDisplayType())
        params?.putIfAbsent("page_type", getDisplayName())
        return true
    }

    private fun bindTab(context: Context, tab: PvTabLayout.Tab, position: Int) {
        // The label spans the first item's order plus the page size minus one: a page starting at
        // 31 with 30 items reads 31 to 60, and a last page of 7 items starting at 61 reads 61 to
        // 67.
        val list = adapter.a().getOrNull(position) as? List<*> ?: return
        val item = list.firstOrNull() as? SelectionEpisodeUI ?: return
        // An existing custom TextView is reused when the mediator rebinds, so no second view is
        // created.
        val textView = tab.getCustomView() as? TextView ?: TextView(context)

        textView.setTextColor(context.getColor(ColorRes.tabNormal))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.setTextDirection(View.TEXT_DIRECTION_LTR)
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        textView.text = formatOrderRange(
            item.data.episodeOrder,
            item.data.episodeOrder + list.size - 1
        )
        tab.setCustomView(textView)
    }

    /**
     * Gives the selected tab bold text in the selected colour and restores normal text otherwise;
     * only tabs whose custom view is a TextView are restyled.
     */
    private class TabStyleCallback(
        private val context: Context
    ) : PvTabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: PvTabLayout.Tab?) {
            (tab?.getCustomView() as? TextView)?.also { tabTextView ->
                tabTextView.setTextColor(context.getColor(ColorRes.tabSelected))
                tabTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        override fun onTabUnselected(tab: PvTabLayout.Tab?) {
            (tab?.getCustomView() as? TextView)?.also { tabTextView ->
                tabTextView.setTextColor(context.getColor(ColorRes.tabNormal))
                tabTextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }

        override fun onTabReselected(tab: PvTabLayout.Tab?) {}
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun bindSeries(series: PvLordeRex) {
        binding?.run {
            roundImage.fetch(series.cover)
            titleText.text = series.seriesName
            // A null result from formatTags shows as empty text.
            footerText.text = series.tags.map { it.value }.let(::formatTags) ?: ""
            subtitleText.text = formatEpisodeCount(series.curEpisodeCount)
        }
    }

    private fun getViewModelOwner(fragment: Fragment): ViewModelStoreOwner {
        return fragment.parentFragment ?: fragment
    }

    private fun onEpisodesChanged(source: List<*>) {
        // Read before the new items are set, so the jump to the playing page happens only while
        // the adapter is still empty.
        val firstLoading = adapter.a().isEmpty()
        // The VIP status falls back to 0 when no VIP info is available.
        val vipType = MineProviderAccess.getMineProvider().getVipInfoFlow().value?.vipStatus ?: 0
        val items = source.filterIsInstance<EpisodeIdentity>().map { episode ->
            SelectionEpisodeUI(
                episode, episode.episodeOrder == viewModel.curPlayOrder, vipType, 0
            )
        }.chunked(PAGE_SIZE)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        if (firstLoading) {
            // Order 45 gives (44) / 30 = page 1 and order 1 gives page 0; an order of 0 also gives
            // page 0 because integer division truncates. The jump is not animated.
            binding?.viewPager?.setCurrentItem((viewModel.curPlayOrder - 1) / PAGE_SIZE, false)
        }
    }

    private fun onSelectedEpisodeChanged(order: Int?) {
        adapter.a().forEach { page ->
            (page as? List<*>)?.forEach { child ->
                if (child !is SelectionEpisodeUI) return@forEach
                // A null order clears the playing flag on every item.
                child.isPlaying = order != null && child.data.episodeOrder == order
            }
        }
        // Every page is redrawn, because any page may have gained or lost the playing item.
        adapter.notifyDataSetChanged()
    }
}
