/*
 * Extends the short-video feed fragment for feeds that can hold LordeRex episodes. It registers a
 * placeholder adapter and sends play-time and selection tracking events for LordeRexEpisodeVodUI
 * items. It also asks the view model to replace bad episodes. The placeholder adapter's callback
 * and player errors both lead to replaceBadLordeRexEpisodes. The adapter path passes false as the
 * flag and the error path passes true.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvEpisodesItemPlaceholderData
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvAbsLordeRexFeedViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvAbsShortVideoViewModel
import app.episode.ui.EpisodePlaceholderAdapter
import app.identity2.Identifiable
import org.json.JSONObject
import app.player.cover.SceneView
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.EpisodeIdentity
import app.unlock.LordeRexEpisodeVodUI

public abstract class PvAbsLordeRexFeedFragment<VM : PvAbsLordeRexFeedViewModel> :
    PvAbsShortVideoFeedFragment<Identifiable, VM>() {
    override fun initSceneView(sceneView: SceneView) {
        super.initSceneView(sceneView)
        // Placeholder items are drawn by EpisodePlaceholderAdapter, whose callback hands the
        // placeholder back to the view model with false.
        sceneView.pageView.withAdapter {
            register(
                PvEpisodesItemPlaceholderData::class.java,
                EpisodePlaceholderAdapter { placeholderData ->
                    viewModel.replaceBadLordeRexEpisodes(
                        placeholderData,
                        false
                    )
                }
            )
        }
    }

    override fun onPlayTimeTracked(startTime: Long, endTime: Long, stayTime: Long) {
        super.onPlayTimeTracked(startTime, endTime, stayTime)
        val completion = playedItem

        // Only LordeRex episodes are tracked here; other item types get only the base class
        // handling.
        if (completion is LordeRexEpisodeVodUI) {
            // 播放总时长
            val trackerView = getViewTrack()
            val jsonObject = JSONObject()
            jsonObject.putIfAbsent("stay_time", stayTime)
            jsonObject.putIfAbsent("start_time", startTime)
            jsonObject.putIfAbsent("end_time", endTime)
            jsonObject.putIfAbsent(
                "chain_id",
                completion.lordeRex.chainId
            )
            // reportUnlock is given the same object before sending, so anything it writes goes
            // into the play_time event along with the timings.
            completion.reportUnlock(jsonObject)
            trackerView.trackWithFlags("play_time", jsonObject, isAutoPutFromInfo = true)
        }
    }

    override fun handlePlayerEvent(event: Event) {
        super.handlePlayerEvent(event)
        if (event is StateError) {
            // Only codes in the view model's shared errorCodes collection lead to a replacement;
            // other errors get only the base handling.
            if (PvAbsShortVideoViewModel.errorCodes.contains(event.e.code)) {
                val currentItem = getCurrentItem()

                // If the current item is not an EpisodeIdentity, the error is not acted on here.
                if (currentItem is EpisodeIdentity) {
                    viewModel.replaceBadLordeRexEpisodes(
                        currentItem,
                        true
                    )
                }
            }
        }
    }

    override fun onItemSelected(vodItem: Identifiable) {
        super.onItemSelected(vodItem)

        if (vodItem is LordeRexEpisodeVodUI) {
            val pvTrackerView = getViewTrack()
            // The event name follows the display name; for example, a display name of "drama"
            // gives "get_drama_content".
            val eventName = "get_" + getDisplayName() + "_content"
            pvTrackerView.trackWithFlags(
                eventName,
                JSONObject().apply {
                    putIfAbsent("position", "dynamic_feed_content")
                    putIfAbsent(
                        "is_collectstatus",
                        vodItem.lordeRex.collectStatus.status
                    )
                    // Inside apply, reportUnlock writes into the same object, so its fields are
                    // sent with position and is_collectstatus.
                    vodItem.reportUnlock(this)
                }
            )
        }
    }
}
