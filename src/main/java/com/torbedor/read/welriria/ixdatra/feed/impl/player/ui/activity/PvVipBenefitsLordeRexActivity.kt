/*
 * Shows a pull-to-refresh, paged list of VIP series items supplied by
 * PvVipBenefitsLordeRexViewModel. onCreate builds the layout, wires refresh and load-more to
 * loadPageData, observes the view model's items and hasMore, and then requests the first page.
 * showItems reads the loadingMore flag, which is set by whichever gesture ran last, to decide
 * whether to finish the footer or the header. It then either shows the error view for an empty
 * list or replaces the adapter's contents. An ExposureTracker runs between onResume and onPause,
 * and click, back and exposure events are logged with each item's 1-based position.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvVipBenefitsLordeRexViewModel
import app.ui.binding.RefreshListBinding
import id.ExposureTracker
import app.ixdatra.adapter.RankFeedAdapter
import app.refresh.view.PullUpFooterLite
import app.zenrario.ZenraRioLocalIxdaTra
import org.json.JSONObject
import recycler.EpisodeAdapter
import refresh.PvRefreshLayout
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.DimensionUtil

@Route(path = "/main/feed_module/page_vip_benefits_short_series")
@Module("feed_module")
class PvVipBenefitsLordeRexActivity : PvActivityBase(), TrackInfo {
    private val binding by lazy { RefreshListBinding.inflate(layoutInflater) }
    private val viewModel by lazy { ViewModelProvider(this)[PvVipBenefitsLordeRexViewModel::class.java] }
    private val adapter by lazy { EpisodeAdapter() }
    /**
     * Holds the list shown last. Its size before replacement is compared with the incoming data
     * when the load-more footer is finished.
     */
    private val itemList = ArrayList<ZenraRioLocalIxdaTra>()
    /**
     * True when the latest request came from a load-more gesture. showItems reads it to choose
     * which refresh indicator to finish.
     */
    private var loadingMore = false
    private var autoScroller: ExposureTracker? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, PvVipBenefitsLordeRexActivity::class.java)
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        ImmersionBar.with(this)
            .statusBarColorInt(Color.TRANSPARENT)
            .statusBarDarkFont(false)
            .init()
        // Moves the header frame below the transparent status bar by the status bar's height.
        val frameParams = binding.frame.layoutParams as ConstraintLayout.LayoutParams
        frameParams.topMargin = DimensionUtil.getStatusBarHeight()
        binding.frame.layoutParams = frameParams
        binding.titleText.text = "VIP"
        setupRefresh()
        setupRecyclerView()
        viewModel.items.observe(this) { onDataChanged(it) }
        viewModel.hasMore.observe(this) { onLoadingChanged(it) }
        binding.icon.setOnClickListener { onBackClicked(it) }
        binding.errorView.setButtonClickListener { onRetryClicked() }
        // The divider stays visible while loading and is hidden when the first result reaches
        // showItems.
        binding.divider.visibility = View.VISIBLE
        viewModel.loadPageData(isRefresh = true)
    }

    override fun onResume() {
        super.onResume()
        getViewTrack().trackWithFlags("enter_viprank_page", params = JSONObject())
        autoScroller?.startTracking()
    }

    override fun onPause() {
        super.onPause()
        autoScroller?.stopTracking()
    }

    private fun setupRefresh() {
        binding.refreshLayout.apply {
            this.context?.let { setRefreshFooter(PullUpFooterLite(it)) }
            setEnableRefresh(true)
            setOnRefreshListener { onRefresh(it) }
            setOnLoadMoreListener { onLoadMore(it) }
        }
    }

    private fun setupRecyclerView() {
        adapter.apply {
            registerType(ZenraRioLocalIxdaTra::class.java)
                .withDelegates(RankFeedAdapter(isRank = false, onItemClick = ::onItemClicked))
                .withTypeResolver { _, _ -> RankFeedAdapter::class }
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@PvVipBenefitsLordeRexActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@PvVipBenefitsLordeRexActivity.adapter
        }
        // The tracker is created here but started only in onResume and stopped in onPause.
        autoScroller = ExposureTracker(binding.recyclerView, 0.5f, ::onItemExposed)
    }

    private fun onRefresh(refreshLayout: PvRefreshLayout) {
        loadingMore = false
        viewModel.loadPageData(isRefresh = true)
    }

    private fun onLoadMore(refreshLayout: PvRefreshLayout) {
        loadingMore = true
        viewModel.loadPageData(isRefresh = false)
    }

    private fun onDataChanged(data: List<ZenraRioLocalIxdaTra>) {
        showItems(data)
    }

    private fun onLoadingChanged(hasMore: Boolean) {
        // Turns off the load-more gesture once the view model reports that no further pages exist.
        binding.refreshLayout.setEnableLoadMore(hasMore)
    }

    private fun showItems(data: List<ZenraRioLocalIxdaTra>) {
        binding.divider.visibility = View.GONE
        if (loadingMore) {
            // The argument is true when the item count changed. For example, 20 items before and
            // 40 after gives true, while an unchanged 20 gives false.
            binding.refreshLayout.finishLoadMore(itemList.size != data.size)
        } else {
            binding.refreshLayout.finishRefresh()
        }
        // An empty result hides the whole list and shows the error view, even after a load-more,
        // and leaves the old itemList untouched.
        if (data.isEmpty()) {
            binding.errorView.visibility = View.VISIBLE
            binding.refreshLayout.visibility = View.GONE
        } else {
            itemList.clear()
            itemList.addAll(data)
            // Gives the adapter a separate copy, so clearing itemList on the next update does not
            // change what the adapter holds.
            adapter.setItems(itemList.toList())
            adapter.notifyDataSetChanged()
        }
    }

    private fun onRetryClicked() {
        // Restores the list and the divider before reloading from the first page.
        binding.errorView.visibility = View.GONE
        binding.refreshLayout.visibility = View.VISIBLE
        binding.divider.visibility = View.VISIBLE
        viewModel.loadPageData(isRefresh = true)
    }

    private fun onBackClicked(view: View) {
        getViewTrack().trackWithFlags(
            "click_viprank_content",
            params = JSONObject().apply {
                putIfAbsent("position", "返回")
                putIfAbsent("content", "返回")
            },
        )
        finish()
    }

    private fun onItemClicked(item: ZenraRioLocalIxdaTra) {
        getViewTrack().trackWithFlags(
            "click_viprank_content",
            params = JSONObject().apply {
                putIfAbsent("position", "vip剧")
                // The position is looked up in the view model's current list. If the item is not
                // found, indexOf returns -1 and 0 is logged; if the list is null, 1 is logged.
                putIfAbsent("position_number", "${(viewModel.items.value?.indexOf(item) ?: 0) + 1}")
                putIfAbsent("duanju_id", item.ixdaTraId)
                putIfAbsent("duanju_name", item.ixdaTraName)
            },
        )
    }

    private fun onItemExposed(start: Int, end: Int) {
        // Only the start index of the exposed range is logged, so each callback produces at most
        // one event. For example, start 3 logs position_number 4, and an out-of-range start logs
        // nothing.
        viewModel.items.value?.getOrNull(start)?.let { item ->
            getViewTrack().trackWithFlags(
                "get_viprank_content",
                params = JSONObject().apply {
                    putIfAbsent("position", "vip剧")
                    putIfAbsent("position_number", (start + 1).toString())
                    putIfAbsent("duanju_id", item.ixdaTraId)
                    putIfAbsent("duanju_name", item.ixdaTraName)
                },
            )
        }
    }

    override fun getDisplayName() = "viprank"
    override fun getDisplayType() = "vip剧单"
}
