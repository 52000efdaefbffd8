/*
 * Builds the Compose screen of the VIP benefits cashier on a PvCashierViewModel taken from the
 * screen owner in LocalCashierScreenOwner. On entry it requests cashier data, dismisses the owner
 * when the data marks the old cashier, and starts collecting billing purchase results. The body
 * then shows loading, an error with retry, or the content list with pay methods and a pay button
 * below it. The helpers below draw the status line, the gear row with its cards and the drama row.
 * A gear card tap sends a click event before calling showRetainGear, and that call drives the card
 * highlight and the pay methods shown.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.paging.LoadState
import app.cashier.mock.CashierUiState
import app.cashier.mock.CheckoutGearProvider
import app.theme.AppTypography2
import app.theme.EvaTrack.LocalTrackable
import app.theme.StringRes2
import app.theme.ThemeColors
import app.track.putIfAbsent
import app.track.trackWithFlags
import cashier.PvLordeRexSimpleData
import com.torbedor.read.welriria.business.resource.component.BlockLoading
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearTrackJson
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import com.torbedor.read.welriria.incentive.web.business.utils.getCycleText
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceDisplay
import com.torbedor.read.welriria.incentive.web.business.utils.getMarkText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import pay.options.PvPayPageOptions
import pay.options.PvPayPageOptions.Companion.fullCashierRetainPosition

/**
 * VIP benefits cashier: the banner with the user's VIP status, the VIP gears in a row, the VIP
 * dramas, then the pay methods and the pay button.
 */
@Composable
fun PvVipBenefitsCashierScreen(options: PvPayPageOptions) {
    val owner = LocalCashierScreenOwner.current
    val viewModel = owner.viewModel
    // Keyed on Unit, so the request runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.requestCashierData(options) }
    // Keyed on the current data object, so the old-cashier check runs again whenever a new result
    // replaces it; a null result does nothing.
    LaunchedEffect(viewModel.getCashierData()) {
        if (viewModel.getCashierData()?.isOldCashier == true) owner.dismiss()
    }
    // Collection restarts whenever the view model's payManager instance changes.
    LaunchedEffect(viewModel.payManager) { viewModel.initBillingPurchaseResultCollect(options, owner) }
    BackHandler {
        // When tryHandleBackPress returns false, the owner's interaction flag is set to false; the
        // scheme id is cleared in either case.
        if (!viewModel.tryHandleBackPress(options, options.fullCashierRetainPosition)) owner.setHasInteraction(false)
        viewModel.setSchemeId(null)
    }
    val loadState by viewModel.load.collectAsState()
    val data = viewModel.getCashierData()
    val activity = LocalContext.current as? FragmentActivity
    Box(Modifier.fillMaxSize()) {
        // Loading shows only while there is no data, so a reload with data already present keeps
        // the content on screen; null data after loading shows an error whose retry requests
        // again.
        when {
            data == null && loadState == LoadState.Loading -> BlockLoading {}
            data == null -> StateError(containerColor = Color.Unspecified) { viewModel.requestCashierData(options) }
            // New-cashier data renders the content; data neither new nor old falls to the error
            // branch, which clears the cache and retries; data flagged old and not new matches no
            // branch and renders nothing while the effect above dismisses the screen.
            data.isNewCashier -> Column(Modifier.fillMaxSize()) {
                val listState = rememberLazyListState()
                val dramas = data.ixdaTraList.orEmpty()
                // Weight 1 gives the list the height left over, so the pay method section and the
                // pay button stay below it.
                LazyColumn(Modifier.weight(1f), state = listState) {
                    item { BenefitsBannerItem(data).renderBanner(this) }
                    item { VipGearListItem(viewModel.retainItems, viewModel, listState).renderGearList(this) }
                    // The drama item is added only for a non-empty list; a null list counts as
                    // empty.
                    if (dramas.isNotEmpty()) item { with(BenefitsListItem(dramas, true)) { Content() } }
                }
                // Pay methods come from the currently selected gear, and with no selection the
                // section gets an empty list; picking a method goes through
                // setRechargeTypeAndAnim.
                PayMethodSection(viewModel.getCurrentGear()?.payWays ?: emptyList(), { viewModel.setRechargeTypeAndAnim(it) })
                BottomPayArea(Modifier.navigationBarsPadding()) {
                    val gear = viewModel.getCurrentGear()
                    // The pay button does nothing when no gear is selected or the context is not a
                    // FragmentActivity.
                    if (gear != null && activity != null) viewModel.onGearClick(gear, activity, options, owner.isCashierVisible)
                }
            }
            !data.isOldCashier -> StateError {
                viewModel.clearCache()
                viewModel.requestCashierData(options)
            }
        }
    }
    // The dialog is composed whatever branch the Box shows, including loading and error; closing
    // it clears both the retain pay info and the pending retain info.
    RetainDialog(viewModel) {
        viewModel.setRetainPayInfo(null)
        viewModel.setPendingRetainInfo(null)
    }
}

/** The user's VIP status line: status 1 and 2 have their own text, any other value the default. */
@Composable
internal fun showVipUserHeader(vipStatus: Int, modifier: Modifier = Modifier) {
    val text = when (vipStatus) {
        1 -> StringRes2.vipStatus1
        2 -> StringRes2.vipStatus2
        else -> StringRes2.vipStatusOther
    }
    Text(stringResource(text), modifier, color = ThemeColors.current.textPrimary(), style = AppTypography2.current.title(), maxLines = 2)
}

/** The VIP gears in one row; a single gear fills the row's width. */
@Composable
internal fun showVipGearSection(list: List<CashierUiState>, model: PvCashierViewModel, state: LazyListState) {
    // Only entries that implement CheckoutGearProvider are kept, so the indices below count gears
    // only and skip other UI states.
    val gears = list.filter { it is CheckoutGearProvider }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // gears.size == 1 is passed as the flag for the single-gear layout, so adding a second
        // gear changes every card's layout.
        items(
            gears.size,
            key = VipGearKeyLambda({ index, _ -> index }, gears),
            contentType = VipGearContentTypeLambda(gears),
            itemContent = { VipGearItemContent(gears, model, gears.size == 1)(this, it) },
        )
    }
}

/**
 * One VIP gear: price per cycle (struck-through origin price when discounted), the US price and
 * the gear's mark. A tap reports the click with the 1-based position and selects the gear.
 */
@Composable
internal fun showVipGearCard(
    suffix: PvCheckoutGear,
    isDiscount: Boolean,
    isBackflowDiscount: Boolean,
    position: Int,
    cashierView: PvCashierViewModel,
    modifier: Modifier = Modifier,
) {
    val trackable = LocalTrackable.current
    val owner = LocalCashierScreenOwner.current
    // A gear with no pay method for the current recharge type renders nothing, not even its border
    // or click handler.
    val payWay = suffix.findPayMethod(cashierView.rechargeTypeOf) ?: return
    // Either discount flag switches the price to its discounted display and allows the
    // struck-through origin price.
    val discounted = isDiscount || isBackflowDiscount
    // The card is highlighted when the view model's current gear equals this gear by ==, and the
    // tap below changes that selection through showRetainGear.
    PayRechargeCardBorder(cashierView.getCurrentGear() == suffix, modifier, {
        trackable.trackWithFlags(
            owner.getClickTrackEvent(),
            suffix.buildGearTrackJson(cashierView.rechargeTypeOf).apply { putIfAbsent("position_number", position) },
        )
        cashierView.showRetainGear(suffix)
    }) {
        Box(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The text is price display and cycle text joined by a slash; for example a
                // display of 9.99 and a cycle text of week shows as 9.99/week.
                Text(
                    payWay.getLocalPriceDisplay(discounted) + "/" + suffix.getCycleText(),
                    color = ThemeColors.current.textPrimary(),
                    style = AppTypography2.current.price,
                )
                val origin = payWay.localPriceInfo?.originFormatStr
                // The origin price shows only when discounted and the origin string is neither
                // null nor empty.
                if (discounted && !origin.isNullOrEmpty()) {
                    Text(origin, color = ThemeColors.current.hintText(), style = AppTypography2.current.caption(), textDecoration = TextDecoration.LineThrough)
                }
                // The US price line is left out when getUsPriceText returns null.
                payWay.getUsPriceText()?.let {
                    Text(it, color = ThemeColors.current.secondaryText(), style = AppTypography2.current.caption())
                }
            }
            // The tag text comes from the gear's mark for the current recharge type together with
            // the view model's countdown text for this gear, and the tag is pinned to the card's
            // top-right corner.
            PayRechargeTag(suffix.getMarkText(cashierView.rechargeTypeOf, cashierView.getGearCountDownText(suffix)), Modifier.align(Alignment.TopEnd))
        }
    }
}

/** The VIP dramas row, with the VIP benefits title above it when [showTitle]. */
@Composable
internal fun showVipDramasSection(items: List<PvLordeRexSimpleData>, showTitle: Boolean) {
    // Both are read here in composable scope and handed to each drama item's content.
    val trackable = LocalTrackable.current
    val owner = LocalCashierScreenOwner.current
    Column(Modifier.fillMaxWidth()) {
        if (showTitle) {
            Text(
                stringResource(StringRes2.vipBenefits),
                Modifier.padding(horizontal = 16.dp),
                color = ThemeColors.current.textPrimary(),
                style = AppTypography2.current.title(),
            )
        }
        // Padding on all four sides of 16 dp, unlike the gear row's horizontal-only padding, also
        // spaces the row from the title above it.
        LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // No key is passed, so items are tracked by position; the content type comes from
            // VipDramasKeyLambda.
            items(
                items.size,
                contentType = VipDramasKeyLambda(VipDramasSectionKeyLambda, items),
                itemContent = { VipDramasItemContent(items, trackable, owner)(this, it) },
            )
        }
    }
}
