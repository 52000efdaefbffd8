/*
 * Shows search suggestion results in a vertical RecyclerView that fills the frame, and reports
 * analytics for them. showSuggestions hands each new list to the adapter and restarts the exposure
 * tracker so rows are counted again for the new data. onItemExposed and the adapter's click lambda
 * build matching parameter sets for a row, with the 1-based position and the short's name, id and
 * optional alias. Both read searchTerms from the base class and leave that key out when it is
 * null.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.search

import app.search.SearchSuggestResultAdapter
import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import search.bean.SearchResultUiBean
import org.json.JSONObject
import app.track.putIfAbsent
import app.track.trackWithFlags

class SearchSuggestView @JvmOverloads constructor(
    context: Context,
) : PvTrackableFrameView(context) {


    override fun getDisplayName(): String? = "searchsuggest"
    override fun getDisplayType(): String? = "搜索联想页"
    override val exposureRatio: Float
        get() = 0.5f

    /**
     * Created lazily, but the init block reads it, so it exists once construction ends. The click
     * lambda reports only when clickEventName is non-null, and here that getter always returns a
     * value. Index 0 is sent as position_number "1".
     */
    private val adapter by lazy {
        SearchSuggestResultAdapter({ item, index ->
            clickEventName?.also { eventName ->
                val params = JSONObject()
                params.putIfAbsent("position", "搜索联想")
                searchTerms?.also {searchTerm->
                    params.putIfAbsent("search_terms", searchTerm)
                }
                params.putIfAbsent("position_number", (index + 1).toString())
                params.putIfAbsent("duanju_name", item.ixdaTraName)
                params.putIfAbsent("duanju_id", item.ixdaTraId)
                // The alias key is added only when an alias exists.
                item.aliasName?.also {
                    params.putIfAbsent("duanju_another_name",it)
                }
                mViewTrack.trackWithFlags(eventName, params)
            }
        })
    }

    init {
        // The layout manager and adapter are attached before the list is added to this frame.
        val view = recyclerView
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.adapter = adapter
        addView(
            recyclerView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    override val clickEventName: String? get() = "click_searchsuggest_content"


    /**
     * 打开时埋点
     */
    override fun onPageResume() {
        super.onPageResume()
        mViewTrack.trackWithFlags("enter_searchsuggest_page", JSONObject())
    }

    fun showSuggestions(data: List<SearchResultUiBean>) {
        // An empty list is reported once with position "空搜索" instead of per-row exposure, and it
        // is still passed to the adapter.
        if (data.isEmpty()){
            val params = JSONObject()
            params.putIfAbsent("position", "空搜索")
            searchTerms?.also {searchTerm->
                params.putIfAbsent("search_terms", searchTerm)
            }
            mViewTrack.trackWithFlags("get_searchsuggest_content", params)
        }
        adapter.submitData(data)
        // Stopping before starting restarts tracking against the list just submitted.
        exposureTracker.stopTracking()
        exposureTracker.startTracking()
    }


    /**
     * 处理列表曝光展示
     */ 
    override fun onItemExposed(outIndex: Int, innerIndex: Int) {
        super.onItemExposed(outIndex, innerIndex)


        // getOrNull yields null for an index past the current items, and null matches no branch,
        // so nothing is reported. Here the name, id and alias are read through the nullable
        // ixdaTra.
        when (val item = adapter.items.getOrNull(outIndex)) {
            is SearchResultUiBean -> {
                val params = JSONObject()
                params.putIfAbsent("position", "搜索联想")
                searchTerms?.also {searchTerm->
                    params.putIfAbsent("search_terms", searchTerm)
                }
                params.putIfAbsent("duanju_name", item.ixdaTra?.ixdaTraName)
                params.putIfAbsent("duanju_id", item.ixdaTra?.ixdaTraId)
                params.putIfAbsent("position_number", (outIndex + 1).toString())
                item.ixdaTra?.aliasName?.also {
                    params.putIfAbsent("duanju_another_name",it)
                }
                mViewTrack.trackWithFlags("get_searchsuggest_content", params)
            }
        }
    }

}
