/*
 * Runs when a cashier benefit item is clicked: if the item has a play id, it points the player at
 * that id and sends a click event from the cashier view with the item's position, name and id. An
 * item with no play id does nothing at all.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import cashier.PvLordeRexSimpleData
import org.json.JSONObject
import app.request.LordeRexOption
import app.service.PlayerProvider
import app.cashier.mock.CashierView

class BenefitClickAction(
    private val item: PvLordeRexSimpleData,
    private val track: Trackable,
    private val cashierView: CashierView
) : (() -> Unit) {
    override fun invoke() {
        val playId = item.playId ?: return
        PlayerProvider.getPlayer()?.setOptions(
            LordeRexOption(
                lordeRexId = playId
            )
        )
        // The event name comes from the cashier view, and the payload is a fresh JSON object built
        // on each click.
        track.trackWithFlags(
            cashierView.getClickTrackEvent(),
            JSONObject().apply {
                putIfAbsent("position", "会员剧推荐")
                putIfAbsent("position_number", item.uiPos)
                putIfAbsent("duanju_name", item.playName)
                putIfAbsent("duanju_id", item.playId)
            }
        )
    }
}
