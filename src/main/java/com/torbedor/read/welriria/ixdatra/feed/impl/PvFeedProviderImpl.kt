/*
 * Implements the feed provider as a singleton that mostly hands work to other components.
 * refreshSeries fetches the ad wall list and copies the first "buy_vip" and the first "subscribe"
 * display rule into PlayerCache. It then caches the list with every rule of those types stripped
 * out. The other overrides delegate to the local cache, the history repository, the continue-watch
 * player, a dialog and an activity launcher. Back presses go to whatever listener is stored in
 * adWall.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl

import app.ActivityStack
import app.AppLaunchInfo
import app.flowstate.PlayerCache
import app.request.DisplayRule
import app.service.FeedProvider

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvVipBenefitsLordeRexActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvContinueWatchB
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvReservedSuccessDialog

import feed.BackPressListener

object PvFeedProviderImpl : FeedProvider {

    override fun release() {
        // The listener is unregistered and cancelled before it is registered again, so release
        // leaves the track listener registered rather than removed.
        PvContinueWatchB.unregisterAndCancel()

        PvContinueWatchB.registerTrackListener()
    }

    override fun reset() {
        PvHomeLocalCache.clearAllData()
    }

    override suspend fun refreshSeries() {
        val adWallItemResponse = PvFeedRepository.getAdWallList()
        val seriesList = adWallItemResponse?.adWallList
        if (seriesList != null && seriesList.isNotEmpty()) {
            var foundBuyVipItem: DisplayRule? = null
            var foundSubscribeItem: DisplayRule? = null

            // 1. 遍历一次，同时寻找两种类型的 item
            for (item in seriesList) {
                // The null checks keep only the first match of each type. With items A [buy_vip]
                // and B [buy_vip, subscribe], currentItem gets A's rule and lastItem gets B's
                // subscribe rule.
                if (foundBuyVipItem == null) {
                    foundBuyVipItem =
                        item.displayRules?.find { it.elementContent == "buy_vip" }
                }
                if (foundSubscribeItem == null) {
                    foundSubscribeItem =
                        item.displayRules?.find { it.elementContent == "subscribe" }
                }
                // 一旦两个都找到了，立即跳出循环
                if (foundBuyVipItem != null && foundSubscribeItem != null) {
                    break
                }
            }

            // 2. 保存到缓存
            PlayerCache.currentItem = foundBuyVipItem
            PlayerCache.lastItem = foundSubscribeItem

            // 3. 准备要过滤的目标类型集合
            val targetTypes = setOfNotNull(
                foundBuyVipItem?.let { "buy_vip" },
                foundSubscribeItem?.let { "subscribe" })

            // 4. 精简的过滤逻辑
            if (targetTypes.isNotEmpty()) {
                // 创建一个新的列表来存储结果
                val newSeriesList = seriesList.map { item ->
                    // 复制 AdWallItem，并替换它的 displayRules 列表
                    item.copy(
                        displayRules = item.displayRules?.filterNot { ruleItem ->
                            // 如果 elementContent 在 targetTypes 中，过滤掉
                            ruleItem.elementContent in targetTypes
                        })
                }
                PlayerCache.seriesList = newSeriesList
            } else {
                // 5. 如果不需要过滤，不要创建新列表，直接缓存原始列表
                PlayerCache.seriesList = seriesList
            }
        } else {
            // A null or empty response clears all three cache fields, so no rules from an earlier
            // refresh remain.
            PlayerCache.seriesList = null
            PlayerCache.currentItem = null
            PlayerCache.lastItem = null
        }
    }

    /**
     * Assigned from outside this object; while it is null, onBackPressed returns false so the
     * caller handles the press itself.
     */
    var adWall: BackPressListener? = null

    override fun onBackPressed(): Boolean {
        return adWall?.onBackPressed() ?: false
    }


    override fun getCurrentSeries(): PvLordeRex? {
        return PvHistoryInfoRepository.getLastVideoInfo()
    }

    override fun clearSeries() {
        // Uses the top activity when one exists and falls back to the application context when the
        // stack is empty.
        val context = ActivityStack.getInstance().getTopActivity() ?: AppLaunchInfo.application
        PvVipBenefitsLordeRexActivity.start(context)
    }

    override fun isLoading(): Boolean {
        return PvReservedSuccessDialog.isReservedShowing()
    }
}
