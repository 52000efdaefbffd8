/*
 * Hosts a Compose history screen in one of two modes: list mode, the default, or a standalone
 * history page with its own title bar and edit bar. initViews reads the "key_from" argument into
 * listMode, which then picks the layout, the tracking event names and the extra event parameters.
 * Edit commands go to PvHistoryViewModel, and its selection state comes back through
 * selectionStateFlow to either editCallback or the local edit view. Clicks in the Compose content
 * send tracking events, and list-state changes send tab actions for the collect tab.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.request.CollectItem
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history.HistoryScreenContent
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel
import app.ui.binding.PvHistoryBinding
import app.ixdatra.ui.PvEditableFragment
import kotlinx.coroutines.flow.collectLatest
import operation.tab.OperationManager
import operation.tab.TabAction
import org.json.JSONObject
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.DimensionUtil

@Route(path = "/main/feed_module/PvHistoryFragment")
@Module("feed_module")
class PvHistoryComposeFragment : PvFragmentBase(), PvEditableFragment, TrackInfo {

    /**
     * Stays false until initViews runs in onViewCreated, so any earlier call to a mode-dependent
     * method answers as the history page.
     */
    private var listMode = false
    private lateinit var binding: PvHistoryBinding
    private val viewModel: PvHistoryViewModel by viewModels()
    /**
     * Set only through newInstance; when present, selection updates go to it instead of
     * binding.editView.
     */
    private var editCallback: ((EditAction) -> Unit)? = null
    companion object {
        fun newInstance(editCallback: (EditAction) -> Unit) =
            PvHistoryComposeFragment().apply {
                // The "list" value makes initViews choose list mode; a fragment built without
                // arguments also ends up in list mode.
                arguments = Bundle().apply {
                    putString("key_from", "list")
                }
                setEditCallback(editCallback)
            }
    }

    /**
     * Each event-name getter returns a list-mode name or a history-mode name, so one fragment can
     * report as either page.
     */
    private fun getClickEventName(): String = if (listMode) "click_duanjulist_content" else "click_history_content"
    /**
     * Builds a fresh object on each call, so keys that callers add for one event never carry over
     * into the next.
     */
    private fun buildEventParams(): JSONObject = if (listMode) {
        JSONObject().apply {
            putIfAbsent("bar_tab", "List")
            putIfAbsent("top_tab", "History")
        }
    } else {
        JSONObject()
    }

    private fun getContentEventName(): String = if (listMode) "get_duanjulist_content" else "get_history_content"
    private fun getEnterEventName(): String = if (listMode) "enter_duanjulist_page" else "enter_history_page"

    private fun initViews() {
        // Without an explicit source the fragment is shown as the list tab
        listMode = (arguments?.getString("key_from") ?: "list") == "list"
        // Only the history page shows its title bar, and only it is padded by the status bar
        // height, because onCreate makes the status bar transparent.
        binding.pvLlTitleRoot.isVisible = !listMode
        binding.root.setPadding(0, if (!listMode) DimensionUtil.getStatusBarHeight() else 0, 0, 0)
        if (!listMode){
            binding.backView.setOnClickListener {
                requireActivity().finish()
            }
            binding.editButton.setOnClickListener {
                enterEditMode()
            }
            binding.editView.apply {
                setPadding(0, 0, 0, 0)
                // Delete clears the selection through the view model first and then leaves edit
                // mode, so the bars return to their normal state.
                setListeners(
                    pvSelectAll = { this@PvHistoryComposeFragment.setSelectAll(it) },
                    cancel = {
                        exitEditMode()
                    },
                    delete = {
                        deleteSelected()
                        exitEditMode()
                    }
                )
            }
        }
    }

    private fun setEditCallback(callback: (EditAction) -> Unit) {
        editCallback = callback
    }

    override fun setPageResumed(isManual: Boolean) {}
    override fun exitEditMode() {
        // The guard makes calls from a host that arrive while the fragment is not added do
        // nothing, because the view model and binding are not usable then.
        if (!isAdded) return
        viewModel.exitEditMode()
        if (!listMode){
            binding.pvLlTitleRoot.isVisible = true
            binding.editView.isVisible = false
            binding.bottomView.isVisible = false
        }

    }

    override fun getDisplayName(): String {
        return if (listMode) "duanjulist" else "history"
    }

    override fun enterEditMode() {
        if (!isAdded) return
        // The edit click is tracked before edit mode starts, under the click event name of the
        // current mode.
        getViewTrack().trackWithFlags(
            getClickEventName(),
            buildEventParams().apply {
                putIfAbsent("position", "编辑")
                putIfAbsent("content", "编辑")
            }
        )
        viewModel.enterEditMode()
        if (!listMode){
            // INVISIBLE rather than gone keeps the title bar's space, so the content below does
            // not jump when the edit view appears.
            binding.pvLlTitleRoot.visibility = View.INVISIBLE
            binding.editView.isVisible = true
            binding.bottomView.isVisible = true
        }

    }


    override fun deleteSelected() {
        if (!isAdded) return
        viewModel.deleteSelected()
        // Asks the host to leave edit mode; without a callback, the edit view's delete listener
        // does this through exitEditMode.
        editCallback?.invoke(EditAction.PvExitEditMode())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Later steps in onViewCreated and the edit methods read this binding, so it must exist
        // before initViews runs.
        binding = PvHistoryBinding.inflate(inflater, container, false)

        binding.composeView.setContent {
            HistoryScreenContent(
                onListStateChange = this::switchToCollectTab,
                onSelectionChange = { visible ->
                    editCallback?.invoke(EditAction.PvUpdateEditEnterVisible(visible))
                },
                onItemClick = { item -> reportDramaClick(item, getContentEventName()) },
                onItemLongClick = { item ->
                    if (!viewModel.getEditMode()) reportDramaClick(item, getClickEventName())
                },
                onItemRemove = { item -> reportCollectClick(item) },
            )
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the page sends the enter event again.
        getViewTrack().trackWithFlags(getEnterEventName(), buildEventParams())
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        // Collection pauses while the view is not resumed, and collectLatest drops work on a stale
        // state when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.selectionStateFlow.collectLatest {
                if (viewModel.getEditMode()) {
                    // A host callback takes priority: it gets the selected count and the
                    // all-selected flag, and the return skips the local edit view.
                    if (editCallback != null) {
                        editCallback?.invoke(EditAction.PvUpdateDeleteUI(it.selectedCount))
                        editCallback?.invoke(EditAction.PvUpdateSelectedAllUI(it.isAllSelected))
                        return@collectLatest
                    }
                    binding.editView.updateSelectCount(it.selectedCount)
                    binding.editView.setSelectAll(it.isAllSelected)
                }

            }
        }

    }

    override fun getDisplayType(): String = if (listMode) "短剧列表页" else "历史记录页"

    override fun setSelectAll(selected: Boolean) {
        if (!isAdded) return
        viewModel.selectAll(selected)
    }


    /**
     * A missing series gives empty id and name strings, while the collect status is passed as it
     * is, null included.
     */
    private fun reportDramaClick(item: CollectItem, eventName: String) {
        getViewTrack().trackWithFlags(
            eventName,
            buildEventParams().apply {
                putIfAbsent("position", "短剧")
                putIfAbsent("duanju_id", item.series?.seriesId.orEmpty())
                putIfAbsent("duanju_name", item.series?.seriesName.orEmpty())
                putIfAbsent("is_collectstatus", item.series?.collectStatus?.isStatus)
            }
        )
    }

    private fun reportCollectClick(item: CollectItem) {
        getViewTrack().trackWithFlags(
            getClickEventName(),
            buildEventParams().apply {
                putIfAbsent("position", "收藏")
                putIfAbsent("duanju_id", item.series?.seriesId.orEmpty())
                putIfAbsent("duanju_name", item.series?.seriesName.orEmpty())
                putIfAbsent(
                    "content",
                    if (item.series?.collectStatus?.isStatus == true) "取消收藏" else "收藏"
                )
            }
        )
    }


    private fun switchToCollectTab(fromScroll: Boolean) {
        // No tab action is sent during edit mode or on the history page.
        if (viewModel.getEditMode() || !listMode) return

        // For example, a scroll-driven change with fromScroll = true packs up the collect tab, and
        // any other change expands it; both are skipped if no manager is set.
        if (fromScroll) {
            OperationManager.Manager?.dispatchAction(
                TabAction.PvPackUpAction(
                    PvIMainTabProvider.PvTab.MainCollect.index
                )
            )
            return
        }

        OperationManager.Manager?.dispatchAction(TabAction.PvExpandAction(PvIMainTabProvider.PvTab.MainCollect.index))
    }
}
