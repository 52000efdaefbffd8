package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvAbsShortVideoFeedViewModel
import app.identity2.Identifiable
import app.player.cover.SceneView

public abstract class PvAbsShortVideoFeedFragment<PvItem : Identifiable, VM : PvAbsShortVideoFeedViewModel<PvItem>> :
    PvAbsShortVideoFragment<PvItem, VM>() {
    override fun initViewData() {
        super.initViewData()
        // Initial load. The same refresh also runs on pull-to-refresh and on every screen change.
        viewModel.refresh()
    }

    override fun registerEpisodeAdapter(sceneView: SceneView) {
        super.registerEpisodeAdapter(sceneView)
        sceneView.setOnRefresh { viewModel.refresh() }
        sceneView.setOnLoadMore { viewModel.loadMore() }
    }

    override fun onScreenChanged(new: String, old: String) {
        super.onScreenChanged(new, old)
        // Any screen change reloads the feed, whatever the new and old values are.
        viewModel.refresh()
    }
}
