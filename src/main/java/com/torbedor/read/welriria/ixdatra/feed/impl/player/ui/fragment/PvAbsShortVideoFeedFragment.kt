/*
 * Drives the view model's paging for short-video feeds. It refreshes on the first data load, on
 * the scene's refresh request and whenever the user changes. It calls loadMore when the scene asks
 * for more items.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvAbsShortVideoFeedViewModel
import app.identity2.Identifiable
import app.player.cover.SceneView

public abstract class PvAbsShortVideoFeedFragment<PvItem : Identifiable, VM : PvAbsShortVideoFeedViewModel<PvItem>> :
    PvAbsShortVideoFragment<PvItem, VM>() {
    override fun initData() {
        super.initData()
        viewModel.refresh()
    }

    override fun initSceneView(sceneView: SceneView) {
        super.initSceneView(sceneView)
        sceneView.setOnRefresh { viewModel.refresh() }
        sceneView.setOnLoadMore { viewModel.loadMore() }
    }

    override fun onUsrChanged(new: String, old: String) {
        super.onUsrChanged(new, old)
        viewModel.refresh()
    }
}
