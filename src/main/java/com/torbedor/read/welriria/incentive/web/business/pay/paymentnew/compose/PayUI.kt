/*
 * Renders the cashier screen's list items in Jetpack Compose. CashierItemDispatcher maps each
 * CashierUiState subtype to a title, a recharge card or a subscription card. The cards read the
 * screen's view model from LocalCashierScreenOwner to get the selected gear, the recharge type and
 * the countdown texts. Recharge cards show a coin amount, a bonus and a price that rolls digit by
 * digit in a RollingTextView, hosted in a custom Layout that exposes its baseline. For countdown
 * gears, both card kinds refresh their mark tag once per second. ExposeTrackEffect watches the
 * grid's visible items and hands them to a collector with a shared exposed-index set that is
 * cleared on pause.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import com.torbedor.read.welriria.R
import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.cashier.mock.PvTitleUiState
import app.cashier.mock.PvRechargeGearUiState
import com.yy.mobile.rollingtextview.RollingTextView
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.yy.mobile.rollingtextview.strategy.Strategy
import app.theme.appColors
import app.theme.appTypography
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.cashier.mock.CashierUiState
import app.cashier.mock.PvSubscribeRetainGearUiState
import app.cashier.mock.PvSubscribeReturnUsrGearUiState
import app.cashier.mock.PvTipUiState
import app.cashier.mock.PvRechargeRetainGearUiState
import app.cashier.mock.PvRechargeReturnUsrGearUiState
import app.cashier.mock.PvSubscribeGearUiState
import kotlinx.coroutines.flow.distinctUntilChanged
import app.theme.EvaTrack.LocalTrackable
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import res.DrawableIds
import app.theme.themeColors
import app.ui.clickableWithDebounce
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppTypography2
import app.theme.ThemeColors
import com.torbedor.read.welriria.app.language.LanguageHelper
import androidx.compose.ui.res.stringResource
import app.theme.DrawableRes2
import app.theme.StringRes2
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import com.torbedor.read.welriria.incentive.web.business.utils.formatCycleDesc
import com.torbedor.read.welriria.incentive.web.business.utils.getCycleText
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceDisplay
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getMarkText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.isLocalDiscount
import com.torbedor.read.welriria.incentive.web.business.utils.isPhasedRechargeType
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.fillMaxHeight
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearTrackJson
import app.track.trackWithFlags

@Composable
private fun PayTitleItem(uiState: PvTitleUiState) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 8 dp gap appears only when the state's showTopSpace flag is set; otherwise the title
        // starts at the top of the column.
        if (uiState.showTopSpace) {
            Spacer(modifier = Modifier.height(8.dp))
        }
        Text(
            text = uiState.title,
            style = appTypography().title,
            color = appColors().textPrimary,
        )
    }
}

/**
 * Plain recharge gear, drawn with showCountDown false. Its tag therefore comes from getMarkText
 * with the card's own per-gear countdown, not from the view model's shared countdown text.
 */
@Composable
private fun RechargeGearItem(uiState: PvRechargeGearUiState) {
    PayRechargeCardItem(
        gear = uiState.gear,
        showCountDown = false
    )
}

/**
 * Hosts an Android View inside a Compose Layout that publishes FirstBaseline, so RowScope.alignBy
 * can line Compose text up with the view's drawn text. The AndroidView factory runs once, so
 * passing a different view later would not replace the hosted one; the caller keeps one instance.
 */
@Composable
internal fun RowScope.BaselineAlignedRollingText(
    view: RollingTextView,
    modifier: Modifier = Modifier
) {
    // Reports the rolling view's own baseline so that siblings can align to it.
    val rollingLayoutMeasurePolicy = remember(view) {
        // Keyed on view, so the policy always reads the baseline of the view it hosts.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // The Layout has exactly one child, the AndroidView, so first() is that child. It
                // is measured with the incoming constraints unchanged, and the layout takes its
                // size.
                val placeable = measurables.first().measure(constraints)
                // View.baseline returns -1 when the view has no baseline. The fallback uses the
                // full height, which aligns the view's bottom edge with its siblings' baselines.
                // Example: a 40 px tall view with no baseline reports 40.
                val baseline = view.baseline.takeIf { it >= 0 } ?: placeable.height
                // Passing the baseline as an alignment line lets the parent Row query
                // FirstBaseline from this layout.
                return layout(placeable.width, placeable.height, mapOf(FirstBaseline to baseline)) {
                    placeable.place(0, 0)
                }
            }
        }
    }
    Layout(
        modifier = modifier,
        measurePolicy = rollingLayoutMeasurePolicy,
        content = {
            AndroidView(
                factory = { _ -> view }
            )
        }
    )
}

/**
 * Shows a gear's price in the rolling view with an optional suffix beside it on the same baseline.
 * The price change is animated only for the selected gear, and only while the view model's
 * change-animation flag is set.
 */
@Composable
private fun RechargeItemPriceAnim(
    price: String,
    priceSuffix: String?,
    gear: PvCheckoutGear,
    pvCashierViewModel: PvCashierViewModel,
) {
    val context: Context = LocalContext.current
    // Remembered without keys, so one RollingTextView lives as long as this composable stays in
    // composition, and the context from the first composition is kept. The registered digit order
    // lets each digit roll through 0 to 9 over 1000 ms on an accelerate-decelerate curve.
    val rollingTextView = remember {
        RollingTextView(context).apply {
            animationDuration = 1000L
            addCharOrder("0123456789")
            charStrategy = Strategy.NormalAnimation()
            animationInterpolator = AccelerateDecelerateInterpolator()
            textColor = Color(0xD9FFFFFF).toArgb()
            textSize = 12f
        }
    }
    // Read during composition so that a change of selected gear becomes a key of the effect below
    // and re-runs it.
    val currentGear = pvCashierViewModel.getCurrentGear()
    LaunchedEffect(price, currentGear) {
        // Animate only for the selected gear while its price animation is still pending.
        val isInitAnim = pvCashierViewModel.getCurrentGear() == gear && pvCashierViewModel.showChangeAnimOf
        // setText with false replaces the text at once; with true it rolls from the previous text
        // to the new one.
        rollingTextView.setText(price, isInitAnim)
        // hideChangeAnim is called only after an animated set, so cards that are not selected
        // never call it.
        if (isInitAnim) {
            pvCashierViewModel.hideChangeAnim()
        }
    }
    // alignBy(FirstBaseline) overrides the Top alignment for both children, so the suffix sits on
    // the rolling price's baseline.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        BaselineAlignedRollingText(
            view = rollingTextView,
            modifier = Modifier.alignBy(FirstBaseline),
        )
        // A null or blank suffix drops the second Text entirely, leaving only the price.
        if (!priceSuffix.isNullOrBlank()) {
            // Forced left to right, so the suffix keeps its character order in right-to-left
            // locales.
            Text(
                text = priceSuffix,
                modifier = Modifier.alignBy(FirstBaseline),
                style = appTypography().caption.copy(textDirection = TextDirection.Ltr),
                color = appColors().textSecondary,
            )
        }
    }
}

/**
 * Recharge gear card. With showCountDown true it shows a badge icon and uses the view model's
 * shared countDownTextOf as its tag. Otherwise the tag comes from getMarkText, fed with a per-gear
 * countdown that is refreshed every second.
 */
@Composable
internal fun PayRechargeCardItem(
    gear: PvCheckoutGear,
    showCountDown: Boolean = false
) {
    val tracker = LocalTrackable.current
    val screenOwner = LocalCashierScreenOwner.current
    val viewModel = screenOwner.viewModel
    // Seeded from the view model and re-seeded whenever the gear id or the cashier scheme id
    // changes, so a new scheme never shows the previous scheme's text.
    var countDownText by remember(gear.gearId, viewModel.getCashierData()?.schemeId) {
        mutableStateOf<String?>(viewModel.getGearCountDownText(gear))
    }
    // The per-gear timer runs only when the shared countdown is off. With showCountDown true, this
    // state keeps its initial value and is never read.
    if (!showCountDown) {
        if (gear.isCountDownType()) {
            // Refresh the countdown text once per second
            LaunchedEffect(key1 = gear.gearId, key2 = viewModel.getCashierData()?.schemeId) {
                // The loop runs until the effect is cancelled, which happens when either key
                // changes or the card leaves composition; delay is where the cancellation takes
                // effect.
                while (true) {
                    countDownText = viewModel.getGearCountDownText(gear)
                    delay(1000)
                }
            }
        } else if (countDownText != null) {
            // A gear that is not a countdown type clears any text left from earlier, so
            // getMarkText receives null. The null check means this write happens at most once.
            countDownText = null
        }
    }

    // With no pay method for the current recharge type, no card is drawn. The countdown effect
    // above is launched before this return and so may already be running.
    val payMethodData = gear.findPayMethod(viewModel.rechargeTypeOf) ?: return
    // Selection is decided by equality with the view model's current gear, and both the card tint
    // and the price animation follow it.
    val isSelected = viewModel.getCurrentGear() == gear

    // A click is first tracked with the gear's JSON for the current recharge type, and only then
    // passed to showRetainGear.
    PayRechargeCardBorder(
        selected = isSelected,
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp),
        onClick = {
            tracker.trackWithFlags(
                screenOwner.getClickTrackEvent(),
                gear.buildGearTrackJson(viewModel.rechargeTypeOf)
            )
            viewModel.showRetainGear(gear)
        }
    ) {
        // The Box is fixed at the card's 68 dp, so the badge and tag can align to its corners
        // while the column centres vertically.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // An Unspecified tint keeps the drawable's own colours; the badge icon below
                    // does the same.
                    Icon(
                        painter = painterResource(R.drawable.evapay_coins_icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // The coin count and the bonus both use alignByBaseline, so texts of different
                    // sizes share one baseline in the Row.
                    Text(
                        text = "${gear.coinAmount}",
                        modifier = Modifier.alignByBaseline(),
                        color = themeColors().textPrimary(),
                        style = appTypography().titleMedium()
                    )

                    // The bonus is the gear bonus plus the pay method's gift bonus, shown only
                    // when positive. Example: 50 plus 20 gives "+ 70", while 0 plus 0 gives null
                    // and skips both the bonus text and its spacer.
                    val bonusAmount = (gear.bonusAmount + payMethodData.giftBonus).takeIf { it > 0 }?.toString()
                    if (!bonusAmount.isNullOrBlank()) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "+ $bonusAmount",
                            modifier = Modifier.alignByBaseline(),
                            color = themeColors().textSecondary(),
                            style = appTypography().labelSmall()
                        )
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                // The local price text drives the rolling digits and the US price text is the
                // suffix. Passing the view model lets the price animation check the selection and
                // the pending-animation flag.
                RechargeItemPriceAnim(payMethodData.getLocalPriceText(), payMethodData.getUsPriceText(), gear, viewModel)
            }
            // The 56 dp badge is drawn only in shared-countdown mode, inset 10 dp from the end.
            if (showCountDown) {
                Icon(
                    painter = painterResource(R.drawable.evapay_hei_gold_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 10.dp)
                        .size(56.dp),
                    tint = Color.Unspecified
                )
            }
            // In shared mode every such card shows the view model's countdown text. Otherwise
            // getMarkText computes the tag from the recharge type and this card's own countdown
            // text.
            val overlayText = if (showCountDown) {
                viewModel.countDownTextOf
            } else {
                gear.getMarkText(viewModel.rechargeTypeOf, countDownText)
            }
            // Placed last so it draws over the column; a null or blank text draws nothing.
            PayRechargeTag(text = overlayText, modifier = Modifier.align(Alignment.TopEnd))
        }
    }
}

/**
 * Like TagItem, but it renders styled AnnotatedString content and applies no typography style of
 * its own. Nothing is drawn when content is null.
 */
@Composable
private fun SpanableTagItem(
    modifier: Modifier = Modifier,
    icon: Int? = null,
    text: String? = null,
    textColor: Color,
    bg: Color,
    border: Color,
    content: AnnotatedString? = null,
) {
    if (content == null) return
    Row(
        modifier = modifier
            .height(14.dp)
            .background(bg, RoundedCornerShape(1.5.dp))
            .border(1.dp, border, RoundedCornerShape(1.5.dp))
            .padding(start = 2.dp, end = 1.5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = textColor,
            )
            Spacer(modifier = Modifier.width(2.dp))
        }
        Text(
            modifier = if (icon != null) Modifier.wrapContentSize() else Modifier.wrapContentWidth(),
            text = content,
            color = textColor,
            maxLines = 1
        )
    }
}

/**
 * A 14 dp pill with a 1 dp border, 1.5 dp corners and an optional 11 dp icon tinted like the text.
 * A null or empty text skips it entirely.
 */
@Composable
private fun TagItem(
    modifier: Modifier = Modifier,
    icon: Int? = null,
    text: String? = null,
    textColor: Color,
    bg: Color,
    border: Color,
) {
    if (text.isNullOrEmpty()) return
    Row(
        modifier = modifier
            .height(14.dp)
            .background(bg, RoundedCornerShape(1.5.dp))
            .border(1.dp, border, RoundedCornerShape(1.5.dp))
            .padding(start = 2.dp, end = 1.5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = textColor,
            )
            Spacer(modifier = Modifier.width(2.dp))
        }
        Text(
            modifier = if (icon != null) Modifier.wrapContentSize() else Modifier.wrapContentWidth(),
            text = text,
            color = textColor,
            style = appTypography().tag,
            maxLines = 1
        )
    }
}

/**
 * Shows the part of text before the first coin marker character, then a coin icon in coinColor,
 * then an optional tag. An empty text draws nothing.
 */
@Composable
private fun RowText(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    textColor: Color,
    coinColor: Color,
    textStyle: TextStyle,
    packIds: String,
    packCodes: String,
    isHorizontalTag: Boolean = false,
    labelType: Int,
) {
    if (text.isEmpty()) {
        return
    }
    val coin = "币"
    var coinOriginText: String = ""
    // With the marker present the prefix is cut before its first occurrence; for example "120币"
    // yields "120".
    if (text.contains(coin)) {
        coinOriginText = text.substring(0, text.indexOf(coin))
    }
    Row(
        verticalAlignment = Alignment.Top,
        modifier = modifier
    ) {
        Text(
            text = coinOriginText,
            color = textColor,
            style = textStyle,
            maxLines = 1
        )
        Spacer(modifier = Modifier.width(2.dp))
        Icon(
            painter = painterResource(id = R.drawable.icon_toutiao_coin_star),
            contentDescription = null,
            modifier = Modifier.align(Alignment.CenterVertically).size(12.dp),
            tint = coinColor,
        )
        Spacer(modifier = Modifier.width(2.dp))
        // The tag is shown only when isHorizontalTag is false. packIds wins over packCodes when
        // both are set.
        if (!isHorizontalTag && (!packIds.isNullOrEmpty() || !packCodes.isNullOrEmpty())) {
            val tagText = when {
                !packIds.isNullOrEmpty() -> packIds
                !packCodes.isNullOrEmpty() -> packCodes
                else -> ""
            }
            TagItem(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = tagText,
                textColor = appColors().tagText,
                bg = appColors().tagBackground,
                border = appColors().surfaceMuted,
            )
        }
    }
}

/**
 * Routes each list item state to its composable by runtime type; states of any other type render
 * nothing. The retain and return-user subscribe states differ only in the flags they pass to
 * PaySubscribeCardItem.
 */
@Composable
fun CashierItemDispatcher(uiState: CashierUiState) {
    when (uiState) {
        is PvTipUiState -> PayTipItem(uiState)
        is PvTitleUiState -> PayTitleItem(uiState)
        is PvRechargeGearUiState -> RechargeGearItem(uiState)
        is PvRechargeRetainGearUiState -> RechargeRetainGearItem(uiState)
        is PvRechargeReturnUsrGearUiState -> RechargeReturnUsrGearItem(uiState)
        is PvSubscribeGearUiState -> SubscribeGearItem(uiState)
        is PvSubscribeRetainGearUiState -> SubscribeRetainGearItem(uiState)
        is PvSubscribeReturnUsrGearUiState -> SubscribeReturnUsrGearItem(uiState)
        else -> { /*Not support*/ }
    }
}

/**
 * Standard subscribe card, with neither renewal mode nor local price text.
 */
@Composable
private fun SubscribeGearItem(uiState: PvSubscribeGearUiState) {
    PaySubscribeCardItem(uiState.gear, false, false)
}

@Composable
private fun SubscribeRetainGearItem(uiState: PvSubscribeRetainGearUiState) {
    // renewalMode true: the tag shows the view model's shared countdown and the per-gear timer is
    // off.
    PaySubscribeCardItem(uiState.gear, true, false)
}

@Composable
private fun SubscribeReturnUsrGearItem(uiState: PvSubscribeReturnUsrGearUiState) {
    // useLocalPriceText true: the main price uses getLocalPriceText instead of
    // getLocalPriceDisplay.
    PaySubscribeCardItem(uiState.gear, false, true)
}

/**
 * Reports exposure of grid items. Each time the visible items change, the new list goes to
 * VisibleItemsCollector together with the state this composable keeps.
 */
@Composable
internal fun ExposeTrackEffect(
    gridState: LazyGridState,
    items: List<CashierUiState>,
) {
    val trackable = LocalTrackable.current
    val cashierView = LocalCashierScreenOwner.current
    // The lifecycle state is collected as Compose state, and its value is a key of the effect
    // below. The collection therefore restarts on every lifecycle transition with the new state.
    val lifecycleState = LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()

    val rechargeType = cashierView.viewModel.rechargeTypeOf
    // Seeded with rechargeType, so the item keyed rechargeType qualifies until another item is
    // recorded.
    val lastVisibleIndex = remember { mutableStateOf(rechargeType) }

    // A plain set, not snapshot state. Changing it triggers no recomposition, and it survives
    // recompositions and effect restarts.
    val exposedIndexes = remember { mutableSetOf<Int>() }

    // Pause 时清空已曝光集合
    LifecycleResumeEffect(items) {
        // onPauseOrDispose also runs when items changes, because the effect is keyed on it, and
        // when the composable leaves composition. A new item list therefore also starts with an
        // empty set.
        onPauseOrDispose {
            exposedIndexes.clear()
        }
    }

    // 可见项变化时上报曝光
    LaunchedEffect(gridState, items, lifecycleState.value, rechargeType) {
        // snapshotFlow emits whenever the grid's visible item info changes, and
        // distinctUntilChanged drops consecutive values that compare equal.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo }
            .distinctUntilChanged()
            .collect(VisibleItemsCollector(rechargeType, exposedIndexes, lifecycleState, lastVisibleIndex, items, trackable, cashierView))
    }
}

/**
 * Small toggle with a fading background; the arrow icon points up while [expanded].
 */
@Composable
internal fun TipToggleButton(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The 40 by 17 dp outer box is the click target, larger than the 14 dp visible button.
    Box(
        modifier = modifier
            .size(40.dp, 17.dp)
            .clickableWithDebounce { onClick() },
    ) {
        // The gradient goes from transparent to opaque over the first 48 percent of its 28 dp,
        // about 13.4 dp, then stays opaque behind the button.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(28.dp, 16.dp)
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0x001B1B1B),
                        0.48f to Color(0xFF1B1B1B),
                        1.0f to Color(0xFF1B1B1B),
                    ),
                ),
        )
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(14.dp)
                .clip(RoundedCornerShape(3.5.dp))
                .background(Color.White.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center,
        ) {
            // A 180 degree rotation flips the same drawable, so one resource serves both states.
            Icon(
                painter = painterResource(DrawableIds.ARROW),
                contentDescription = null,
                modifier = Modifier
                    .size(10.dp)
                    .rotate(if (expanded) 180f else 0f),
                tint = Color.White.copy(alpha = 0.55f),
            )
        }
    }
}

/**
 * Rounded card frame for a recharge item; a selected card gets a tinted background and a shimmer.
 */
@Composable
internal fun PayRechargeCardBorder(
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // A selected card is tinted with the primary colour at 8 percent alpha; other cards use the
    // card background.
    val background = if (selected) {
        themeColors().primary.copy(alpha = 0.08f)
    } else {
        themeColors().cardBackground
    }
    // Without onClick the card gets no click handling.
    val clickModifier = if (onClick != null) {
        Modifier.clickableWithDebounce { onClick() }
    } else {
        Modifier
    }
    // The clip comes first, so the background and the shimmer follow the 8 dp rounded shape; the
    // border uses the same shape.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .border(0.5.dp, themeColors().border, RoundedCornerShape(8.dp))
            .then(clickModifier),
    ) {
        if (selected) {
            // matchParentSize gives the shimmer the Box's size without affecting that size, and
            // drawing it before content keeps the content on top.
            DramaShimmer(modifier = Modifier.matchParentSize(), cornerRadius = 8.dp)
        }
        content()
    }
}

@Composable
internal fun PayRechargeTag(
    text: String?,
    modifier: Modifier = Modifier
) {
    // A null or blank text draws no tag.
    if (text.isNullOrBlank()) return
    
    val isRtl = LanguageHelper.isRtl()

    // The adjusted text is cached per text and layout direction, so fixArabicPlusSigns runs again
    // only when either changes.
    val displayText = remember(text, isRtl) {
        fixArabicPlusSigns(text, isRtl)
    }
    
    // Arabic text containing '+' is laid out left to right
    val style = if (isRtl && displayText.contains("+")) {
        AppTypography2.current().tagTextStyle().copy(
            textDirection = TextDirection.Ltr
        )
    } else {
        AppTypography2.current().tagTextStyle()
    }
    
    // Only the top-end and bottom-start corners are rounded, by 8 dp, matching the card's 8 dp
    // corner when the tag is aligned TopEnd. The first padding lies outside the background,
    // leaving a 4 dp uncoloured gap at the start.
    Box(
        modifier = modifier
            .padding(start = 4.dp)
            .background(
                ThemeColors.current().tagBackgroundColor(),
                RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 8.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 8.dp
                )
            )
            .padding(horizontal = 4.dp, vertical = 1.5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // One line with an ellipsis, so a long tag cannot grow taller than one line.
        Text(
            text = displayText,
            color = ThemeColors.current().tagTextColor(),
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Subscription card frame with a gradient fill and an optional shimmer. Unlike the recharge frame,
 * it draws no border line and no selected tint.
 */
@Composable
private fun PaySubscribeCardBorder(
    showShimmer: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val cardShape = RoundedCornerShape(8.dp)
    val borderBrush: Brush = Brush.horizontalGradient(
        colors = listOf(Color(0x8C795722), Color(0x8CF5C157))
    )
    // Both stops are opaque black, so this layer is a solid backdrop. The semi-transparent
    // gradient drawn next blends over it rather than over whatever lies behind the card.
    val maskBrush: Brush = Brush.horizontalGradient(
        colors = listOf(Color(0xFF000000), Color(0xFF000000))
    )
    // Copying onClick into a local val allows the smart cast in the branch below.
    val safeOnClick = onClick

    Box(
        modifier = modifier
            .clip(cardShape)
            .background(maskBrush)
            .background(borderBrush)
            .then(
                if (safeOnClick != null) {
                    // Remembered on the onClick instance, so the wrapper lambda stays the same
                    // while the caller passes the same onClick.
                    Modifier.clickableWithDebounce(onClick = remember(safeOnClick) { { safeOnClick.invoke() } })
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        if (showShimmer) {
            DramaShimmer(
                modifier = Modifier.matchParentSize(),
                cornerRadius = 8.dp,
            )
        }
        content()
    }
}

/**
 * Subscription gear card: price row, benefit labels and a mark tag that
 * counts down every second for count-down gears.
 */
@Composable
private fun PaySubscribeCardItem(gear: PvCheckoutGear, renewalMode: Boolean = false, useLocalPriceText: Boolean = false) {
    val localCashierScreenOwner = LocalCashierScreenOwner.current
    val model = localCashierScreenOwner.viewModel
    val localTrackable = LocalTrackable.current

    // Same keyed reset as the recharge card: a new gear id or scheme id re-seeds the text.
    var countdownText by remember(gear.gearId, model.getCashierData()?.schemeId) {
        mutableStateOf<String?>(model.getGearCountDownText(gear))
    }

    // renewalMode does the job of showCountDown in the recharge card. When it is set, no timer
    // runs and the tag uses the shared countdown text.
    if (!renewalMode) {
        if (gear.isCountDownType()) {
            LaunchedEffect(gear.gearId, model.getCashierData()?.schemeId) {
                while (true) {
                    countdownText = model.getGearCountDownText(gear)
                    delay(1000)
                }
            }
        } else if (countdownText != null) {
            countdownText = null
        }
    }

    // With no pay method for the current recharge type, the card is skipped.
    val localPrice = gear.findPayMethod(model.rechargeTypeOf) ?: return
    val isSelected = model.getCurrentGear() == gear

    // The selection state is passed as showShimmer, so only the selected gear shimmers.
    PaySubscribeCardBorder(
        isSelected,
        Modifier.fillMaxWidth(),
        { onGearClicked(localTrackable, localCashierScreenOwner, gear, model) }
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
            ) {
                Text(
                    text = stringResource(id = StringRes2.subscribeCardTitle),
                    style = AppTypography2.current.title(),
                    color = ThemeColors.current.titleText(),
                )

                val isDiscount = localPrice.isLocalDiscount()
                val localPriceInfo = localPrice.localPriceInfo
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The original price is passed only when it is non-empty and either the
                        // price is a discount or this gear is the view model's return gear;
                        // otherwise it is null.
                        val originPrice =
                            localPriceInfo?.originFormatStr?.takeIf {
                                it.isNotEmpty() && (isDiscount || model.returnGearOf == gear)
                            }
                        // useLocalPriceText picks getLocalPriceText; otherwise
                        // getLocalPriceDisplay formats the price using the discount flag. The
                        // cycle text gets a slash prefix, so "month" becomes "/month".
                        SubscribeAnimPriceText(
                            if (useLocalPriceText) localPrice.getLocalPriceText() else localPrice.getLocalPriceDisplay(isDiscount),
                            "/" + gear.getCycleText(),
                            gear,
                            model,
                            !isDiscount,
                            originPrice
                        )

                        // The weighted spacer takes all leftover width, pushing the second price
                        // to the row's end.
                        Spacer(Modifier.weight(1f))

                        // Phased recharge prices leave out the second price; otherwise a null US
                        // price becomes an empty text.
                        if (!localPrice.isPhasedRechargeType()) {
                            val strCenterLeft = localPrice.getUsPriceText() ?: ""
                            Text(
                                text = strCenterLeft,
                                style = AppTypography2.current.body().copy(textDirection = TextDirection.Ltr),
                                color = ThemeColors.current.secondaryText(),
                            )
                        }
                    }
                }

                val hint = localPrice.formatCycleDesc()
                // The cycle description line appears only for discounted prices whose description
                // is not blank.
                if (isDiscount && !hint.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = hint,
                        style = AppTypography2.current.caption(),
                        color = ThemeColors.current.hintText(),
                    )
                }

                Text(
                    text = stringResource(StringRes2.subscribeCardSubtitle),
                    style = AppTypography2.current.caption(),
                    color = ThemeColors.current.hintText(),
                    maxLines = 1
                )

                Spacer(Modifier.height(12.dp))

                // Each benefit label has weight 1f, so the two labels in a row split its width in
                // half.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    PaySubscribeRightItemView(stringResource(StringRes2.subscribeBenefitTopLeft), modifier = Modifier.weight(1f))
                    PaySubscribeRightItemView(stringResource(StringRes2.subscribeBenefitTopRight), modifier = Modifier.weight(1f))
                }

                Spacer(Modifier.height(4.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    PaySubscribeRightItemView(stringResource(StringRes2.subscribeBenefitBottomLeft), modifier = Modifier.weight(1f))
                    PaySubscribeRightItemView(stringResource(StringRes2.subscribeBenefitBottomRight), modifier = Modifier.weight(1f))
                }
            }

            // Because they are drawn after the column, the tag and the badge sit over its top-end
            // and bottom-end corners.
            val markText = if (renewalMode) {
                model.countDownTextOf
            } else {
                gear.getMarkText(model.rechargeTypeOf, countdownText)
            }

            PayRechargeTag(markText, Modifier.align(Alignment.TopEnd))

            Icon(
                painter = painterResource(DrawableRes2.subscribeCardBadge),
                contentDescription = null,
                modifier = Modifier.align(Alignment.BottomEnd),
                tint = Color.Unspecified,
            )
        }
    }
}
