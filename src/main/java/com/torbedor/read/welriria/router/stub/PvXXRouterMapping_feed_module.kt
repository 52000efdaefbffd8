package com.torbedor.read.welriria.router.stub

import feed.FeedProviderAdapter
import ixdatra.InteractionProvider
import ixdatra.PlayerProvider

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvDownloadDetailActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvDownloadManagerActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvFeedMoreActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvTagChannelActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvVipBenefitsLordeRexActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHistoryComposeFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeTabFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvListTabFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvPreviewPlayVideoFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvSearchFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLordeRexRecComposeFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLordeRexRetainDialogFragment

/**
  * do not edit
  */
class PvXXRouterMapping_feed_module : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/feed_module/PvFeedProvider", FeedProviderAdapter::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvFeedProvider", FeedProviderAdapter::class.java.name)
        PvRouter.getInstance().addProvider("/main/feed_module/PlayerProvider", PlayerProvider::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PlayerProvider", PlayerProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/feed_module/PvLordeRexInteractionProvider", InteractionProvider::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvLordeRexInteractionProvider", InteractionProvider::class.java.name)
        PvRouter.getInstance().add("/main/feed_module/page_play_download", PvDownloadDetailActivity::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/page_play_download", PvDownloadDetailActivity::class.java.name)
        PvRouter.getInstance().add("/main/feed_module/page_play_download", PvDownloadManagerActivity::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/page_play_download", PvDownloadManagerActivity::class.java.name)
        PvRouter.getInstance().add("/main/feed_module/page_feed_more", PvFeedMoreActivity::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/page_feed_more", PvFeedMoreActivity::class.java.name)
        PvRouter.getInstance().add("/main/feed_module/page_play_video", PvLordeRexEpisodesComposeActivity::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/page_play_video", PvLordeRexEpisodesComposeActivity::class.java.name)
        PvRouter.getInstance().add("/main/feed_module/page_tag_channel", PvTagChannelActivity::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/page_tag_channel", PvTagChannelActivity::class.java.name)
        PvRouter.getInstance().add("/main/feed_module/page_vip_benefits_short_series", PvVipBenefitsLordeRexActivity::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/page_vip_benefits_short_series", PvVipBenefitsLordeRexActivity::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/PvHistoryFragment", PvHistoryComposeFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvHistoryFragment", PvHistoryComposeFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/PvHomeTabFragment", PvHomeTabFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvHomeTabFragment", PvHomeTabFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/ListFragment", PvListTabFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/ListFragment", PvListTabFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/PvPreviewPlayVideoFragment", PvPreviewPlayVideoFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvPreviewPlayVideoFragment", PvPreviewPlayVideoFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/PvSearchFragment", PvSearchFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvSearchFragment", PvSearchFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/PvLordeRexRecFragment", PvLordeRexRecComposeFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvLordeRexRecFragment", PvLordeRexRecComposeFragment::class.java.name)
        PvRouter.getInstance().addFragment("/main/feed_module/PvLordeRexRetainDialogFragment", PvLordeRexRetainDialogFragment::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvLordeRexRetainDialogFragment", PvLordeRexRetainDialogFragment::class.java.name)
    }
}
