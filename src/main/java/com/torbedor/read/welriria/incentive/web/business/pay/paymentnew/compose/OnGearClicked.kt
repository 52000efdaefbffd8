package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import app.cashier.mock.CashierView
import app.track.Trackable
import app.track.trackWithFlags
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearTrackJson

/** A tap on a gear card: reports the click with the gear's fields, then selects the gear. */
internal fun onGearClicked(
    trackable: Trackable,
    cashierView: CashierView,
    gear: PvCheckoutGear,
    viewModel: PvCashierViewModel,
) {
    trackable.trackWithFlags(cashierView.getClickTrackEvent(), gear.buildGearTrackJson(viewModel.rechargeTypeOf))
    viewModel.showRetainGear(gear)
}
