/*
 * Shows paged search results in a vertical list with a loading footer, and reports page entry,
 * item clicks and item exposures as tracking events. Results arrive through submitData, which
 * jumps back to the top and hands the PagingData to the adapter inside the lifecycle scope.
 * Adapter load-state changes are turned into SearchState values and emitted into the view model's
 * uiState. The click and exposure handlers use the item's type to choose a position label and a
 * 1-based position_number, then add the search terms and the ixdaTra fields.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.search

import android.content.Context
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchLoadStateAdapter
import app.search.SearchPagingAdapter
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvSearchViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.SearchState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import search.bean.SearchResultUiBean

/**
 * 搜索结果页视图
 * 显示搜索结果列表
 */
class PvSearchResultView @JvmOverloads constructor(
    context: Context,
    private val viewModel: PvSearchViewModel,
    private val lifecycleScope: CoroutineScope,
) : PvTrackableFrameView(context) {

    private val tag = "PvSearchResultView"

    /**
     * Built lazily on first access, which happens in init, so the click callback and the
     * load-state listener are attached exactly once.
     */
    private val searchResultAdapter: SearchPagingAdapter by lazy {
        SearchPagingAdapter { it, position ->
            handleItemClick(it, position)
        }.apply {
            addLoadStateListener(::onLoadStateChanged)
        }
    }

    init {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The footer adapter is given the same paging adapter so that it can follow that
            // adapter's load states.
            adapter = searchResultAdapter.withLoadStateFooter(SearchLoadStateAdapter(searchResultAdapter))
        }
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getDisplayName(): String = "searchresult"

    override fun getDisplayType(): String = "搜索结果页"

    override val clickEventName: String?
        get() = "click_searchresult_content"

    override fun onPageResume() {
        // super must run first because it creates mViewTrack if needed, and the enter event below
        // depends on it.
        super.onPageResume()
        val json = JSONObject().apply {
            searchTerms?.let { putIfAbsent("search_terms", it) }
        }
        mViewTrack.trackWithFlags("enter_searchresult_page", json)
    }

    fun submitData(result: PagingData<SearchResultUiBean>) {
        // Scrolling first keeps a new query from opening mid-list at the old offset.
        recyclerView.scrollToPosition(0)
        // Paging's submitData suspends until the next submission or cancellation, so it runs in
        // its own coroutine instead of blocking the caller.
        lifecycleScope.launch {
            searchResultAdapter.submitData(result)
        }
    }

    /**
     * Assumes onPageResume has already run, because mViewTrack is lateinit and is not created
     * here.
     */
    private fun handleItemClick(item: SearchResultUiBean, position: Int) {
        clickEventName?.let { name ->
            mViewTrack.trackWithFlags(
                name,
                JSONObject().apply {
                    when (item.type) {
                        0 -> "搜索结果"
                        1 -> "猜你想搜"
                        else -> null
                    }?.let {
                        putIfAbsent("position", it)
                    }

                    // Type 1 rows are offset by 2 relative to the adapter position; for example, a
                    // type 1 click at position 5 gives index 3, which is reported as "4". Any
                    // other type gives index 0, reported as "1".
                    val index = when (item.type) {
                        0 -> position - 0
                        1 -> position - 2
                        else -> 0
                    }

                    if (item.type == 0) {
                        putIfAbsent("clipboard_code", item.searchResultByCode)
                    }
                    putIfAbsent("position_number", (index + 1).toString())
                    searchTerms?.let { putIfAbsent("search_terms", it) }
                    putIfAbsent("duanju_name", item.ixdaTra?.ixdaTraName)
                    putIfAbsent("duanju_id", item.ixdaTra?.ixdaTraId)
                    item.ixdaTra?.aliasName?.let { putIfAbsent("duanju_another_name", it) }
                    putIfAbsent("chain_id", item.ixdaTra?.requestId)
                },
            )
        }
    }

    /**
     * Raises the base class's 0.1 threshold, so an item counts as exposed only when half of it is
     * visible.
     */
    override val exposureRatio: Float
        get() = 0.5f

    override fun onItemExposed(outIndex: Int, innerIndex: Int) {
        super.onItemExposed(outIndex, innerIndex)

        // Returns without tracking when the index is outside the loaded snapshot or the slot holds
        // a null placeholder.
        val result = searchResultAdapter.snapshot().getOrNull(outIndex) ?: return

        // Type 3 items are never reported as exposures.
        if (result.type == 3) {
            return
        }

        val position = when (result.type) {
            0 -> "搜索结果"
            1 -> "猜你想搜"
            2 -> "空搜索"
            else -> null
        }

        mViewTrack.trackWithFlags(
            "get_searchresult_content",
            JSONObject().apply {
                position?.let { putIfAbsent("position", it) }
                searchTerms?.let { putIfAbsent("search_terms", it) }

                val ixdaTra = result.ixdaTra
                val duojuName = ixdaTra?.ixdaTraName
                val duojuId = ixdaTra?.ixdaTraId
                val duojuAlias = ixdaTra?.aliasName

                duojuName?.let { putIfAbsent("duanju_name", it) }
                duojuId?.let { putIfAbsent("duanju_id", it) }
                duojuAlias?.let { putIfAbsent("duanju_another_name", it) }
                putIfAbsent("chain_id", ixdaTra?.requestId)

                // These numbers match handleItemClick: type 0 gives outIndex+1, and type 1 gives
                // outIndex-1 (position 5 gives "4"), floored at "0". For type 2 the value is null,
                // so neither position_number nor clipboard_code is added.
                when (result.type) {
                    0 -> (outIndex + 1).toString()
                    1 -> if (outIndex > 0) {
                        (outIndex - 1).toString()
                    } else {
                        "0"
                    }

                    else -> null
                }?.let {
                    if (result.type == 0) {
                        putIfAbsent("clipboard_code", result.searchResultByCode)
                    }

                    putIfAbsent("position_number", it)
                }
            },
        )
    }

    private fun onLoadStateChanged(state: CombinedLoadStates) {
        PvLOG.logDebug(tag, "load state: $state")
        // Both Error and NotLoading switch the UI to the response state, so a failed refresh is
        // not shown as a separate state here.
        val target = when (state.refresh) {
            is LoadState.Error -> {
                SearchState.PvSearchResultResponse
            }

            is LoadState.Loading -> {
                SearchState.Loading
            }

            is LoadState.NotLoading -> {
                SearchState.PvSearchResultResponse
            }
        }
        // emit is called from a coroutine, and any exception it throws is logged instead of
        // propagating out of the listener.
        lifecycleScope.launch {
            try {
                viewModel.uiState.emit(target)
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable(tag, "Failed to emit search state", e)
            }
        }
    }
}
