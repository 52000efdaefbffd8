/*
 * Drives the reserve, cancel and play actions for a preview item. Each reserve or cancel path
 * first flips the item's local isReserved flag and gives feedback at once, then fires the server
 * intent on Dispatchers.IO in GlobalScope. Dialogs go to the top activity from ActivityStack only
 * when it is a FragmentActivity; otherwise the UI step is skipped without notice.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.utils

import androidx.fragment.app.FragmentActivity
import app.ActivityStack
import app.ToastUtil
import app.ctx.NotifyProvider
import app.ctx.PvOpportunity
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.request.IxdaTraIntent
import app.request.LordeRexOption
import app.service.PlayerProvider
import app.service.LordeRexInteractionProvider
import app.theme.StringRes2
import app.track.ViewTrack
import app.unlock.stat.StringResources
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvPreviewPlayDetailDialog
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvReservedSuccessDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object PvPreviewHelper {
    /**
     * Local state and the toast change at once. The request runs on IO in GlobalScope, outside any
     * screen lifecycle, and is skipped when ixdaTraId is null.
     */
    fun cancelReserve(ixdaTra: ZenraRioLocalIxdaTra) {
        // copy keeps the other reservation fields. A null reservationInfo stays null, so nothing
        // is marked.
        ixdaTra.reservationInfo = ixdaTra.reservationInfo?.copy(
            isReserved = false
        )
        ToastUtil.showString(StringResources.getStringFromRes(StringRes2.reserveCanceled))

        GlobalScope.launch(Dispatchers.IO) {
            ixdaTra.ixdaTraId?.let {
                LordeRexInteractionProvider.getInteractionProvider()?.sendIntent(
                    intent = IxdaTraIntent.PvCancelReservedPlay(
                        lordeRexId = it
                    )
                )
            }
        }
    }

    fun handleItemClick(
        ixdaTra: ZenraRioLocalIxdaTra,
        viewTrack: ViewTrack? = null,
        jsonObject: JSONObject? = null
    ) {
        // Once the remaining time is up, the item plays directly in the player; before that, a
        // detail dialog opens instead. A null result from toSeriesOrNull makes the play path do
        // nothing.
        if (ixdaTra.isRemainingTimeUp()) {
            previewLordeRex(ixdaTra.toSeriesOrNull("preview.handleItemClick"))
        } else {
            val activity = ActivityStack.getInstance().topActivity
            if (activity is FragmentActivity) {
                activity.supportFragmentManager?.let {
                    PvPreviewPlayDetailDialog.show(
                        fragmentManager = it,
                        ixdaTra = ixdaTra,
                        viewTrack = viewTrack,
                        jsonObject = jsonObject
                    )
                }
            }
        }
    }

    /**
     * Playback resumes from the player's current order for this series. With an order of 3 it uses
     * 3, while 0, a negative value or no player falls back to progressOrder. Without a player,
     * setOptions is skipped too, so nothing plays.
     */
    private fun previewLordeRex(lordeRex: PvLordeRex?) {
        if (lordeRex == null) return
        val mCurrentOrder = PlayerProvider.getPlayer()?.let {
            val currentOrder = it.getPlayingOrder(lordeRex.seriesId)
            if (currentOrder > 0) {
                currentOrder
            } else {
                lordeRex.progressOrder
            }
        } ?: lordeRex.progressOrder
        PlayerProvider.getPlayer()?.setOptions(
            LordeRexOption(
                lordeRexId = lordeRex.seriesId,
                episodeOrder = mCurrentOrder,
                data = lordeRex
            )
        )
    }

    fun reservePlay(
        ixdaTra: ZenraRioLocalIxdaTra,
        viewEvent: ViewTrack? = null,
        jsonObject: JSONObject? = null
    ) {
        // When the notify provider allows asking for this opportunity, the success dialog waits
        // for the permission request's callback. In every other case, including a null provider,
        // it is shown straight away.
        if (NotifyProvider.obtain()?.canShowFor(PvOpportunity.PreviewPlayOpportunity) == true) {
            NotifyProvider.obtain()?.requestNotifyPermission(
                viewTrack = viewEvent,
                opportunity = PvOpportunity.PreviewPlayOpportunity
            ) {
                showReserveSuccess(ixdaTra, viewEvent, jsonObject)
            }
        } else {
            showReserveSuccess(ixdaTra, viewEvent, jsonObject)
        }
        // This update does not wait for the permission callback; it runs as soon as the request
        // call returns.
        ixdaTra.reservationInfo = ixdaTra.reservationInfo?.copy(
            isReserved = true
        )
        // The request is skipped when ixdaTraId is null, yet the local flag above stays set.
        GlobalScope.launch(Dispatchers.IO) {
            ixdaTra.ixdaTraId?.let {
                LordeRexInteractionProvider.getInteractionProvider()?.sendIntent(
                    intent = IxdaTraIntent.PvReservedPlay(
                        lordeRexId = it
                    )
                )
            }
        }
    }

    private fun showReserveSuccess(
        ixdaTra: ZenraRioLocalIxdaTra,
        viewEvent: ViewTrack?,
        jsonObject: JSONObject?
    ) {
        // The flag is set here too because in the direct branch this runs before reservePlay's own
        // update, so the dialog already sees the item as reserved.
        ixdaTra.reservationInfo = ixdaTra.reservationInfo?.copy(
            isReserved = true
        )
        val activity = ActivityStack.getInstance().topActivity
        if (activity is FragmentActivity) {
            activity.supportFragmentManager?.let {
                PvReservedSuccessDialog.showIfNeeded(
                    fragmentManager = it,
                    ixdaTra = ixdaTra,
                    viewTrack = viewEvent,
                    params = jsonObject
                )
            }
        }
    }
}
