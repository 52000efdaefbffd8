/*
 * Renders a bottom-sheet cashier in Compose, driven by the PvCashierViewModel held by the screen
 * owner from LocalCashierScreenOwner. HalfCashierScreen starts the cashier and returning-user
 * requests once and shows a loading block until data arrives. It then gives the sheet 80% of the
 * screen height and estimates the content height to decide whether the tip area starts expanded.
 * Inside ScreenBox it stacks TopPayInfo, CashierContent, PayMethodSection and BottomPayArea, and
 * routes system back, the close icon and scrim taps through onBackRequested. The retain dialog,
 * the returning-user dialog and a loading overlay sit outside the sheet and appear from view-model
 * state.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import pay.options.PvPayPageOptions as DialogData
import app.theme.DrawableRes2
import app.theme.EvaTrack.LocalTrackable
import app.theme.StringRes2
import app.theme.themeColors
import theme.themeTypography
import common.DrawableIds
import ui.noRippleClickable
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.paging.LoadState
import androidx.compose.runtime.collectAsState
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.business.resource.component.BlockLoading
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo
import com.torbedor.read.welriria.incentive.api.model.PvNewReturningUsrPayData
import com.torbedor.read.welriria.incentive.web.business.business.PvNewReturningUsrPayDialog
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearTrackJson
import pay.retention.ReturnUserPayConfig
import app.cashier.mock.CashierView
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.billing.pricing.PaymentInfo
import pay.options.PvPayPageOptions.Companion.isFromPlayerUnlock
import pay.options.PvPayPageOptions.Companion.isUnlockSingleOrder

/**
 * True only for LoadState.Loading; NotLoading and Error both give false, so the full loading block
 * appears only during an active load.
 */
private fun LoadState.isLoadingState() = this is LoadState.Loading

/**
 * Resets both the retained and the pending retain info to null; passed as the trailing callback of
 * RetainDialog.
 */
private fun clearRetainPayInfo(viewModel: PvCashierViewModel) {
    viewModel.setRetainPayInfo(null)
    viewModel.setPendingRetainInfo(null)
}

/**
 * Called on every ON_STOP so the view model can persist its countdown state while the screen is
 * not visible.
 */
private fun saveCashierCountDown(viewModel: PvCashierViewModel) {
    viewModel.saveCountDownState()
}

/**
 * 半层收银台
 */
@Composable
fun HalfCashierScreen(
    options: DialogData
) {
    // Used for every click and page event tracked below.
    val trackable = LocalTrackable.current
    val composeScreenOwner = LocalCashierScreenOwner.current
    // ScreenBox and PvReturningUsrDialog read the same owner local, so all of them work on this
    // one view model instance.
    val viewModel: PvCashierViewModel = composeScreenOwner.viewModel
    // Collected as Compose state, so each load-state change recomposes the screen.
    val loadState by viewModel.load.collectAsState()

    // The Unit key runs this once per entry into composition; recompositions do not repeat the two
    // requests.
    LaunchedEffect(Unit) {
        viewModel.requestCashierData(options)
        viewModel.requestReturningUsrPayData(options)
    }

    // Keyed on the cashier data value, so it runs again whenever new data arrives. Old-cashier
    // data hands over to native pay when the owner is a PvCashierHalfFragment, and dismisses the
    // owner when that cast yields null.
    LaunchedEffect(viewModel.getCashierData()) {
        if (viewModel.getCashierData()?.isOldCashier == true) {
            (composeScreenOwner as? PvCashierHalfFragment)?.switchToNativePay() ?: composeScreenOwner.dismiss()
        }
    }

    // Keyed on payManager, so the purchase-result collection is set up again whenever the view
    // model exposes a different payManager instance.
    LaunchedEffect(viewModel.payManager) {
        viewModel.initBillingPurchaseResultCollect(options, composeScreenOwner)
    }

    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        saveCashierCountDown(viewModel)
    }

    // Catches system back and every onBackPressed dispatched below (the close icon and scrim
    // taps), so all of them share one handling path.
    BackHandler {
        onBackRequested(viewModel, options, composeScreenOwner, trackable)
    }

    // A snapshot read once per composition; every branch below works on this same value.
    val cashierData = viewModel.getCashierData()

    // The full-screen loader shows only before any data exists; a reload after data is present
    // keeps showing the current content.
    if (cashierData == null && loadState.isLoadingState()) {
        Box(Modifier.fillMaxSize()) {
            BlockLoading { }
        }
    } else {
        val currentConfiguration = LocalConfiguration.current
        val screenHeight = currentConfiguration.screenHeightDp.dp

        // The sheet takes 80% of the screen, and half of that is the threshold for the tip
        // decision. Example: an 800dp screen gives a 640dp sheet and a 320dp threshold.
        val cashierHeight: Dp = screenHeight * 0.8f
        val minHeight = (cashierHeight * 0.5f)

        // Estimated content height: header, gear rows and the pay method list
        val headerHeight = 40.dp
        // Gears are laid out two per row, so rows = ceil(n / 2). Example: 5 items give 3 rows and
        // 264dp.
        val gearRows = viewModel.retainItems.chunked(2).size
        val gearsHeight = 88.dp * gearRows
        // Empty when there is no current gear, which sets paymentHeight to 0dp.
        val payMenuInfoList = viewModel.getCurrentGear()?.payWays ?: emptyList()
        val payWayCount = payMenuInfoList.size
        // At most three pay ways are counted; any extra ones are represented by one more 36dp row.
        val visiblePayWays = if (payWayCount <= 3) payWayCount else 3
        // The estimate is a 34dp section base, plus 36dp per visible row, plus 4dp between rows.
        // Example: 5 ways give 34 + 108 + 8 + 36 = 186dp, 2 ways give 34 + 72 + 4 = 110dp, and 0
        // ways give 0dp.
        val paymentHeight: Dp = if (payWayCount == 0) {
            0.dp
        } else {
            val itemsHeight = 36.dp * visiblePayWays
            val spacingHeight = if (visiblePayWays > 1) 4.dp * (visiblePayWays - 1) else 0.dp
            val moreHeight = if (payWayCount <= 3) 0.dp else 36.dp
            34.dp + (itemsHeight + spacingHeight) + moreHeight
        }
        // Example: 2 items with 2 pay ways give 40 + 88 + 110 = 238dp, which is under a 320dp
        // threshold, so the tip starts expanded. 5 items with 5 ways give 40 + 264 + 186 = 490dp,
        // so it starts collapsed.
        val totalContentHeight: Dp = headerHeight + gearsHeight + paymentHeight
        val defaultTipExpanded = totalContentHeight < minHeight

        PvLOG.logDebug(
            "pv_cashier_height",
            "screenHeight: $screenHeight, cashierHeight: $cashierHeight, thresholdHeight: $minHeight, totalContentHeight: $totalContentHeight, defaultTipExpanded: $defaultTipExpanded, listSize: ${viewModel.retainItems.size}, gearRows: $gearRows, gearsHeight: $gearsHeight, paymentHeight: $paymentHeight"
        )

        // Null while no cashier data is loaded; serves only as a key for the tip state.
        val schemeId = cashierData?.schemeId

        // Keyed on schemeId and the computed default, so a new scheme or a changed estimate
        // discards the user's toggle and resets it to the new default.
        var tipExpanded by remember(schemeId, defaultTipExpanded) { mutableStateOf(defaultTipExpanded) }
        // Not keyed, so the open or closed state of the pay method list survives data changes; it
        // starts closed.
        var payMethodExpanded by remember { mutableStateOf(false) }
        // Tied to this composition and used for the grid scroll animations launched from the tip
        // callback.
        val coroutineScope = rememberCoroutineScope()

        // The sheet height is fixed at cashierHeight whatever the content; minHeight only feeds
        // the tip decision.
        val cashierContentModifier = Modifier.height(cashierHeight)

        // payMethodExpanded goes into ScreenBox's defaultTipExpanded slot. While the pay method
        // list is open, a tap outside the sheet only runs the lambda below instead of closing.
        ScreenBox(
            cashierContentModifier,
            payMethodExpanded,
            {
                payMethodExpanded = false
            },
            content = {
                if (cashierData == null && loadState is LoadState.Error) {
                    // Shown only when a load failed and no data exists; with existing data, an
                    // error keeps the current content on screen.
                    StateError(containerColor = Color.Unspecified) {
                        viewModel.requestCashierData(options)
                    }
                } else if (cashierData != null) {
                    // New-cashier data gets the full layout. Old-cashier data is handed off by the
                    // effect above, and data that is neither falls to the retry error below.
                    if (cashierData.isNewCashier) {
                        // Null when the context is not a FragmentActivity; the pay button then
                        // does nothing.
                        val activity = LocalContext.current as? FragmentActivity
                        val backDispatcherOwner = LocalOnBackPressedDispatcherOwner.current
                        EnterCashierPageEffect()
                        Box(modifier = Modifier.fillMaxSize()) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight()
                            ) {
                                // weight(1f) gives this area whatever height is left after
                                // PayMethodSection and BottomPayArea are measured, so the gear
                                // list shrinks as the pay method list grows.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f)
                                ) {
                                    Column(modifier = Modifier.fillMaxSize()) {
                                        // A missing wallet counts as 0. Example: 120 coins plus 30
                                        // bonus show a balance of 150.
                                        val balance = (cashierData.wallet?.coinCount ?: 0) + (cashierData.wallet?.bonusCount ?: 0)
                                        TopPayInfo(
                                            balance,
                                            options
                                        ) {
                                            // Dispatching back instead of dismissing sends the
                                            // close icon through the BackHandler above, so it gets
                                            // the same retain check and close tracking as system
                                            // back.
                                            backDispatcherOwner?.onBackPressedDispatcher?.onBackPressed()
                                        }

                                        CashierContent(
                                            viewModel.retainItems,
                                            Modifier
                                                .fillMaxSize()
                                                .padding(top = 8.dp),
                                            tipExpanded,
                                            !payMethodExpanded
                                        ) { expanded, gridState ->
                                            tipExpanded = expanded
                                            // The item count is captured before launching, so the
                                            // scroll target comes from the list as it was when the
                                            // tip was toggled.
                                            val size = viewModel.retainItems.size
                                            coroutineScope.launch {
                                                // Expanding scrolls to the last item and collapsing
                                                // scrolls to the first; an empty list always goes to
                                                // index 0.
                                                if (expanded && size > 0) {
                                                    gridState.animateScrollToItem(size - 1)
                                                } else {
                                                    gridState.animateScrollToItem(0)
                                                }
                                            }
                                        }
                                    }

                                    // A 24dp gradient pinned to the bottom of the gear area fades
                                    // the list into the sections below it.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(24.dp)
                                            .align(Alignment.BottomCenter)
                                            .background(
                                                Brush.verticalGradient(
                                                    listOf(
                                                        Color(0x000F0F0F),
                                                        Color(0xFF0F0F0F)
                                                    )
                                                )
                                            )
                                    )

                                    // Dims the gear list while the pay method list is expanded
                                    if (payMethodExpanded) {
                                        // This scrim covers only the gear area above the pay
                                        // method list, and tapping it collapses the list.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .background(themeColors.scrim)
                                                .noRippleClickable {
                                                    payMethodExpanded = false
                                                }
                                        )
                                    }
                                }

                                PayMethodSection(
                                    payMenuInfoList,
                                    { payType ->
                                        val eventName = composeScreenOwner.getClickTrackEvent()
                                        val eventData = JSONObject()
                                        eventData.putIfAbsent("position", "platform")
                                        // rechargeTypeOf is read before setRechargeTypeAndAnim
                                        // runs, so this field records the previous pay type and
                                        // platform_name records the new one.
                                        eventData.putIfAbsent("before_platform_name", viewModel.rechargeTypeOf.toString())
                                        eventData.putIfAbsent("platform_name", payType.toString())
                                        trackable.trackWithFlags(eventName, eventData)
                                        viewModel.setRechargeTypeAndAnim(payType)
                                    },
                                    payMethodExpanded,
                                    { expanded ->
                                        payMethodExpanded = expanded
                                    }
                                )

                                // A pay click does anything only when there is a current gear and
                                // the context is a FragmentActivity; otherwise it is ignored
                                // without tracking.
                                BottomPayArea(Modifier.navigationBarsPadding()) {
                                    val gear = viewModel.getCurrentGear()
                                    if (gear != null && activity != null) {
                                        val eventName = composeScreenOwner.getClickTrackEvent()
                                        // The gear tracking data gets a fixed position value,
                                        // which overwrites any position key already in the object.
                                        val eventData = gear.buildGearTrackJson(viewModel.rechargeTypeOf)
                                        eventData.put("position", "立即支付")
                                        trackable.trackWithFlags(eventName, eventData)
                                        // Passes the owner's current visibility so the view model
                                        // knows whether the cashier is showing when the purchase
                                        // starts.
                                        viewModel.onGearClick(gear, activity, options, composeScreenOwner.isCashierVisible)
                                    }
                                }
                            }
                        }
                    } else if (!cashierData.isOldCashier) {
                        // For data that is neither new nor old cashier, the cache is cleared
                        // before the new request.
                        StateError {
                            viewModel.clearCache()
                            viewModel.requestCashierData(options)
                        }
                    }
                }
            }

        )
    }

    // Composed outside the sheet so it can show over the whole screen; its callback clears both
    // retain fields.
    RetainDialog(viewModel) {
        clearRetainPayInfo(viewModel)
    }

    PvReturningUsrDialog(viewModel)

    // Drawn after the sheet, so this loader sits on top of it while the view model reports the
    // return popup as visible.
    if (viewModel.returnPopupVisibleOf) {
        Box(Modifier.fillMaxWidth()) {
            BlockLoading { }
        }
    }
}

/**
 * Shows the returning-user fragment dialog while returnPayState is non-null. It marks the popup as
 * shown after each composition, then either shows the dialog with complete data or closes the
 * popup at once. The dialog's result and dismiss callbacks lead back into the view model through
 * onPaymentResult and onReturnPopupDismissed.
 */
@Composable
private fun PvReturningUsrDialog(
    viewModel: PvCashierViewModel
) {
    // With no returning-user data, nothing is composed and no effect below runs.
    if (viewModel.returnPayState == null) return

    // SideEffect runs after every successful composition of this function, so the shown flag is
    // set again on each recomposition while the data is present.
    SideEffect {
        viewModel.setReturnPopupShown(true)
    }

    val dialogOwner = LocalContext.current
    val composeScreenOwner = LocalCashierScreenOwner.current
    val returnPayData = viewModel.returnPayState

    // Re-runs for each new returnPayData value; inside, the fields are read again from the view
    // model instead of from the captured value.
    LaunchedEffect(returnPayData) {
        // With a non-FragmentActivity context the effect returns without showing or closing
        // anything, so the popup state is left as it is.
        val fragmentActivity = dialogOwner as? FragmentActivity ?: return@LaunchedEffect
        val checkoutGear: PvCheckoutGear? = viewModel.returnPayState?.gear
        val paymentInfoList: List<PvPayMethodInfo>? = viewModel.returnPayState?.payMethods
        // A missing scheme becomes an empty string and so fails the check below.
        val schemeId: String = viewModel.getCashierData()?.schemeId ?: ""
        val options = composeScreenOwner.options

        // The gear, a scheme, at least one pay method and the owner's options are all required; if
        // any is missing, control falls through to closing the popup.
        if (checkoutGear != null && schemeId.isNotEmpty() && !paymentInfoList.isNullOrEmpty() && options != null) {
            // Null name and id fields in options are passed as empty strings.
            PvNewReturningUsrPayDialog.show(
                fragmentActivity.supportFragmentManager,
                PvNewReturningUsrPayData(
                    checkoutGear,
                    paymentInfoList,
                    schemeId,
                    "play_discount",
                    options.lordeRexId ?: "",
                    options.lordeRexName ?: "",
                    options.episodeId ?: "",
                    options.episodeName ?: "",
                    "收银台",
                    "cashier"
                ),
                { success, payType ->
                    onPaymentResult(viewModel, composeScreenOwner, success, payType)
                },
                {
                    onReturnPopupDismissed(viewModel)
                }
            )
            // Returning here keeps the close call below from running while the dialog is open.
            return@LaunchedEffect
        }
        PvLOG.logDebug(
            "PvCashierViewModel",
            "直接执行回流弹窗关闭逻辑,checkoutGear:$checkoutGear schemeId:$schemeId paymentInfoList:$paymentInfoList options: $options"
        )
        // Closes the return popup directly when the dialog cannot be built, so the view model does
        // not wait for a dialog that never appears.
        viewModel.onReturnPopupClosed()
    }
}

/**
 * Draws a full-screen scrim with the sheet aligned to the bottom. A tap target is drawn first,
 * then the sheet on top, layered as header image, gradient and content. Taps that reach the tap
 * target either run closeFunction or close the screen through back dispatch.
 */
@Composable
private fun ScreenBox(
    modifier: Modifier = Modifier,
    defaultTipExpanded: Boolean = false,
    closeFunction: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // Reads the same owner view model as HalfCashierScreen.
    val viewModel = LocalCashierScreenOwner.current.viewModel
    val activity = LocalOnBackPressedDispatcherOwner.current
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.scrim)
    ) {
        Box(
            modifier = Modifier.matchParentSize().noRippleClickable {
                // Only an expanded state with a callback runs the callback; otherwise the scheme
                // id is set and back is dispatched.
                if (defaultTipExpanded && closeFunction != null) {
                    closeFunction()
                } else {
                    // Set before dispatching back, so the value is in place when onBackRequested
                    // runs; onBackRequested resets it to null at its end.
                    viewModel.setSchemeId("空白")
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            },
        )

        // The caller's modifier comes first, so its fixed height applies before alignment,
        // clipping to 16dp top corners and the background.
        Box(
            modifier = modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(themeColors.sheetBackground),
            contentAlignment = Alignment.TopStart
        ) {

            BackgroundImage()

            // Darkens the sheet from transparent at the top to the sheet background at the bottom,
            // drawn over the header image and under the content.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.28f to Color(0x260F0F0F),
                            0.52f to Color(0x800F0F0F),
                            0.74f to Color(0xD90F0F0F),
                            1f to themeColors.sheetBackground
                        )
                    )
            )

            content()
        }
    }
}

/**
 * Chooses one of three header layouts. A single-order player unlock gets one row with price and
 * balance split by a divider, and other player unlocks get two rows with the episode range.
 * Everything else gets a plain title, and the close icon always ends the row.
 */
@Composable
private fun TopPayInfo(balance: Int, dialogData: DialogData, onCloseClick: () -> Unit) {

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (dialogData.isFromPlayerUnlock()) {
            if (dialogData.isUnlockSingleOrder()) {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 20.dp, top = 20.dp, bottom = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(StringRes2.priceLabel),
                        color = themeColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = themeTypography.caption
                    )

                    Icon(
                        painter = painterResource(DrawableIds.coin),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .size(12.dp),
                        tint = Color.Unspecified
                    )

                    // Left-to-right direction keeps the price digits in order under right-to-left
                    // locales.
                    Text(
                        text = dialogData.price,
                        color = themeColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = themeTypography.caption.copy(
                            textDirection = TextDirection.Ltr
                        )
                    )

                    VerticalDivider(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .width(1.dp)
                            .height(15.dp),
                        color = themeColors.divider
                    )

                    Text(
                        text = stringResource(StringRes2.balanceLabel),
                        color = themeColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = themeTypography.caption
                    )

                    Icon(
                        painter = painterResource(DrawableIds.coin),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .size(12.dp),
                        tint = Color.Unspecified
                    )
                    Text(
                        text = balance.toString(),
                        color = themeColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = themeTypography.caption.copy(
                            textDirection = TextDirection.Ltr
                        )
                    )
                }
            } else {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 20.dp, top = 20.dp, bottom = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Row(
                        modifier = Modifier.height(18.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(StringRes2.priceLabel),
                            color = themeColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = themeTypography.caption
                        )

                        Icon(
                            painter = painterResource(DrawableIds.coin),
                            contentDescription = null,
                            modifier = Modifier
                                .size(12.dp),
                            tint = Color.Unspecified,

                            )

                        Text(
                            text = dialogData.price,
                            color = themeColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = themeTypography.caption.copy(
                                textDirection = TextDirection.Ltr
                            )
                        )
                        // Start and episode orders are parsed from strings, and any non-numeric
                        // value becomes 1. Example: "3" and "x" format as 3 and 1.
                        Text(
                            text = stringResource(
                                StringRes2.payDetailFormat,
                                dialogData.startOrder.toIntOrNull() ?: 1,
                                dialogData.episodeOrder.toIntOrNull() ?: 1
                            ),
                            color = themeColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = themeTypography.caption
                        )
                    }

                    Row(
                        modifier = Modifier.height(18.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(StringRes2.balanceLabel),
                            color = themeColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = themeTypography.caption
                        )

                        Icon(
                            painter = painterResource(DrawableIds.coin),
                            contentDescription = null,
                            modifier = Modifier
                                .size(12.dp),
                            tint = Color.Unspecified
                        )

                        Text(
                            text = balance.toString(),
                            color = themeColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = themeTypography.caption.copy(
                                textDirection = TextDirection.Ltr
                            )
                        )
                    }
                }
            }
        } else {
            Text(
                text = stringResource(StringRes2.cashierTitle),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp, top = 20.dp, bottom = 2.dp),
                color = themeColors.textPrimary,
                textAlign = TextAlign.Start,
                style = themeTypography.title
            )
        }

        // The close icon calls onCloseClick, which HalfCashierScreen turns into a back dispatch.
        Icon(
            painter = painterResource(DrawableRes2.close),
            contentDescription = null,
            tint = Color.Unspecified,
            modifier = Modifier
                .padding(top = 16.dp, end = 20.dp)
                .noRippleClickable(
                    onClick = {
                        onCloseClick()
                    }
                )
        )
    }
}

/**
 * 背景图片
 */
@Composable
private fun BackgroundImage() {
    // Height follows width at 2.4:1. Example: a 360dp wide sheet gives a 150dp header image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.4f)
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
    ) {
        Image(
            painter = painterResource(DrawableRes2.headerBackground),
            contentDescription = null,
            modifier = Modifier.matchParentSize()
        )
        // The top 42% stays clear, then the image blends into the sheet background at its bottom
        // edge.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.42f to Color.Transparent,
                        0.72f to Color(0x800F0F0F),
                        1f to themeColors.sheetBackground
                    )
                )
        )
    }
}

/**
 * 进入收银台埋点
 */
@Composable
private fun EnterCashierPageEffect() {
    val trackable = LocalTrackable.current
    // Both events fire on every ON_RESUME, not once, so returning to the page tracks another
    // entry.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        trackable.trackWithFlags(
            "__event_page_on_resume",
            null
        )
        trackable.trackWithFlags(
            "enter_cashier_page",
            JSONObject(),
            true
        )
    }
}

// region 事件处理
private fun onPaymentResult(
    viewModel: PvCashierViewModel,
    composeScreenOwner: CashierView,
    success: Boolean,
    payType: PaymentInfo?
) {
    // A successful payment clears the returning-user data and its stored expiry before the result
    // is forwarded.
    if (success) {
        viewModel.clearReturnPayData()
        ReturnUserPayConfig.clearReturnUsrExpiredTime()
    }
    // The result goes to the view model only when a pay type is given; otherwise a failure or
    // success without a type is dropped here.
    if (payType != null) viewModel.onPaymentResult(success, payType, composeScreenOwner)
}

/**
 * Called when the returning-user dialog is dismissed; the same close call is used when the dialog
 * cannot be shown.
 */
private fun onReturnPopupDismissed(viewModel: PvCashierViewModel) {
    viewModel.onReturnPopupClosed()
}

private fun onBackRequested(
    viewModel: PvCashierViewModel,
    dialogData: DialogData,
    composeScreenOwner: CashierView,
    trackable: Trackable
) {
    // The view model gets the first chance to handle back with this fixed scene key.
    val consumed = viewModel.tryHandleBackPress(dialogData, "play_orderinsert_retain")
    // Only an unhandled back press clears the interaction flag and tracks a close click.
    if (!consumed) {
        composeScreenOwner.setHasInteraction(false)
        val eventName = composeScreenOwner.getClickTrackEvent()
        val eventData = JSONObject()
        eventData.putIfAbsent("position", "关闭")
        trackable.trackWithFlags(eventName, eventData)
    }
    // Runs whether or not the view model handled back, so the scheme id set by a scrim tap never
    // outlives the back press.
    viewModel.setSchemeId(null)
}
// endregion
