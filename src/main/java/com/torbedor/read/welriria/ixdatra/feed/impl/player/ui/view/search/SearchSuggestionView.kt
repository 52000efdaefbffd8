/*
 * Shows the search landing page, with history, popular words and recommended shorts built by the
 * adapter, in a vertical RecyclerView, and reports page-enter, exposure, click and dialog
 * analytics. submitData reverses the stored history and passes it, with the hot words and shorts,
 * to adapter.buildItems. The adapter's three callbacks lead to reportItemClick for short clicks,
 * to repostToSearch plus reportHistoryClick for history or popular taps, and to showClearDialog
 * for clearing history. The dialog and DeleteDialogListener share the dialog's confirmed flag, so
 * a dismissal reports "取消" only when no confirmation happened.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.search

import app.search.SearchResultAdapter
import android.content.Context
import android.widget.FrameLayout
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import search.bean.SearchItem
import search.bean.SearchItemType
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvHotWords
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvMaxLinesChipGroup
import ids.ViewIds
import app.unlock.stat.LocalizedStrings
import app.zenrario.ZenraRioLocalIxdaTra
import org.json.JSONObject
import app.callback.Callback
import app.callback.ConfirmDialog
import settings.AppSettings
import strings.StringRes
import app.track.putIfAbsent
import app.track.trackWithFlags

class SearchSuggestionView @JvmOverloads constructor(
    context: Context,
) : PvTrackableFrameView(context) {


    override fun getDisplayName(): String? = "search"
    override fun getDisplayType(): String? = "搜索页"
    override val exposureRatio: Float
        get() = 0.5f

    /**
     * The first callback reports only IxdaTraType items. The second sends the tapped text to
     * repostToSearch, when it is set, before reporting. The third opens the clear dialog.
     */
    private val adapter by lazy { SearchResultAdapter({ _, it ->
        if (it.type == SearchItemType.IxdaTraType) {
            reportItemClick(it)
        }
    },{ item, index, itemType ->
        repostToSearch?.invoke(item.first)
        reportHistoryClick(item, index, itemType)
    },{
        showClearDialog()
        // Index -1 makes reportHistoryClick leave out position_number. The content is a label
        // paired with a null id.
        reportHistoryClick("删除" to null , -1, SearchItemType.HistoryType)
    }) }

    init {
        val view = recyclerView
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.adapter = adapter
        addView(
            recyclerView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    override val clickEventName: String? get() = "click_search_content"


    /**
     * 打开时埋点
     */
    override fun onPageResume() {
        super.onPageResume()
        mViewTrack.trackWithFlags("enter_search_page", JSONObject())
    }

    /**
     * 点击埋点
     */
    fun reportItemClick(item: SearchItem?) {
        // Fields are filled only when item and ixdaTra are non-null and the type is IxdaTraType.
        // Otherwise the event is still sent with empty parameters.
        val params = JSONObject()
        item?.ixdaTra?.also {
            if (item.type == SearchItemType.IxdaTraType){//短剧点击
                params.putIfAbsent(
                    "duanju_name", it.ixdaTraName)
                params.putIfAbsent("duanju_id", it.ixdaTraId)
                params.putIfAbsent("position","推荐模块")
                params.putIfAbsent("chain_id", it.requestId)
            }
        }
        mViewTrack.trackWithFlags("click_search_content", params)
    }
    fun reportHistoryClick(content : Pair<String,Long?>,
                           index: Int, type: SearchItemType){
        val params = JSONObject()
        // The position and content keys depend on type, so any other type sends only
        // position_number. A negative index skips it, and index 2 is sent as "3".
        if (type == SearchItemType.HistoryType){//历史搜索点击
            params.putIfAbsent("position", "历史搜索")
            params.putIfAbsent("content",content.first)
        }else if (type == SearchItemType.PopularType){// 热搜点击
            params.putIfAbsent("position", "热搜模块")
            params.putIfAbsent("duanju_name",content.first)
            params.putIfAbsent("duanju_id",content.second)
        }
        if (index >= 0){
            params.putIfAbsent("position_number", (index+1).toString())
        }
        mViewTrack.trackWithFlags("click_search_content", params)
    }
    /**
     * 曝光埋点
     */
    fun reportGetContent(
        duanjuName: String?,
        duanjuId: String?,
        position: String,
        index: Int?,
        requestId: String? = null
    ) {
        // Each nullable argument adds its key only when non-null. The index is sent 1-based, and
        // requestId is sent as chain_id.
        val params = JSONObject()
        duanjuName?.let {
            params.putIfAbsent("duanju_name", duanjuName)
        }
        duanjuId?.let {
            params.putIfAbsent("duanju_id", duanjuId)
        }
        params.putIfAbsent("position", position)
        index?.also {
            params.putIfAbsent("position_number", (index + 1).toString())
        }
        requestId?.also {
            params.putIfAbsent("chain_id", it)
        }

        mViewTrack.trackWithFlags("get_search_content", params)
    }

    fun submitData(hotWords: List<PvHotWords>, shorts: List<ZenraRioLocalIxdaTra>) {
        // The stored history is reversed before the items are built, so the last stored entry
        // comes first.
        val historyList = AppSettings.getSearchHistory().reversed()
        val data = adapter.buildItems(hotWords, history = historyList, shorts = shorts)
        adapter.submitData(data)
    }

    /**
     * When this is null, a tap on history or popular words is only reported.
     */
    var repostToSearch : ((item:String )->Unit)? = null

    /**
     * 处理列表曝光展示
     */
    override fun onItemExposed(outIndex: Int, innerIndex: Int) {
        super.onItemExposed(outIndex, innerIndex)
        val item = adapter.items.getOrNull(outIndex)
        
        when (item) {
            is SearchItem -> {
                if (item.type == SearchItemType.PopularType){
                    if (item.searchPopulars.isNotEmpty()){
                        // The row's chip group limits which words count as exposed.
                        val view = recyclerView[outIndex]
                        val chipGroup = view.findViewById<PvMaxLinesChipGroup>(ViewIds.hotWordsChipGroup)
                        // Only words whose index is below the chip count are reported. For
                        // example, 10 words with 6 chips reports indices 0 to 5, and with no chip
                        // group found it reports none.
                        item.searchPopulars.forEachIndexed { index, words ->
                            if (chipGroup != null && index < chipGroup.getChips().size) {
                                reportGetContent(words.keyword, words.ixdaTraId.toString(), "热搜模块",index)
                            }
                        }
                    }
                }else if (item.type == SearchItemType.HistoryType){
                    // The history block is reported once, with no name, id or index.
                    reportGetContent(null,null, "历史搜索",null)                }
            }
            is ZenraRioLocalIxdaTra -> {
                // A recommended short is reported with its request id as chain_id and no
                // position_number.
                reportGetContent(item.ixdaTraName, item.ixdaTraId, "推荐模块", null, item.requestId)            }
        }
    }

    private fun showClearDialog() {
        val dialog = ConfirmDialog(context).apply {
            setTitle(LocalizedStrings.getString(StringRes.deleteHistoryTitle))
            setMessage(LocalizedStrings.getString(StringRes.deleteHistoryMessage))
            setPositiveText(LocalizedStrings.getString(StringRes.deleteHistoryPositive))
            setNegativeText(LocalizedStrings.getString(StringRes.deleteHistoryNegative))
            setCanceledOnTouchOutside(true)
            setCallback(DeleteDialogListener(this))
            // Cancel is reported for any dismissal without confirmation, which includes a touch
            // outside because that is enabled above.
            setOnDismissListener {
                if (!  isConfirmed()){
                    mViewTrack.trackWithFlags("click_window", JSONObject().apply {
                        putIfAbsent("window_name", "删除搜索历史弹窗")
                        putIfAbsent("content", "取消")
                    })
                }
            }
        }
        dialog.show()
        // The pop_window event is sent after show, once per opening.
        mViewTrack.trackWithFlags("pop_window", JSONObject().apply {
            putIfAbsent("window_name", "删除搜索历史弹窗")
        })
    }

    /**
     * onStop is the confirm path. It sets the confirmed flag that the dismiss listener checks,
     * then clears the stored history and the adapter's history rows, so one confirmation is not
     * also reported as a cancel.
     */
    private inner class DeleteDialogListener(
        private val dialog: ConfirmDialog
    ) : Callback {
        override fun onStop() {
            dialog.setConfirmed(true)
            AppSettings.clearSearchHistory()
            adapter.removeHistoryItems()
            mViewTrack.trackWithFlags("click_window", JSONObject().apply {
                putIfAbsent("window_name", "删除搜索历史弹窗")
                putIfAbsent("content", "确认")
            })
        }

        override fun onStart() {

        }
    }

}
