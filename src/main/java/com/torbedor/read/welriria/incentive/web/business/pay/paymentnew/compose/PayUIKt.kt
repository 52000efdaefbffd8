/*
 * Builds the Compose pieces of a cashier screen: a collapsible tip panel, a bottom area with a pay
 * button and a toggle row, recharge gear cards, a two-column grid that lays out the screen items,
 * and a price row with rolling digits. Most composables read one view model from
 * LocalCashierScreenOwner and use it for the current gear, the recharge type, the pay methods and
 * the flags they show. Price composables create a RollingTextView once with remember, host it
 * through AndroidView, and push new text to it from a LaunchedEffect keyed on the price and the
 * selected gear. The grid picks each item's column span from its state type and ends with a
 * full-width toggle item that gets the grid state.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.cashier.mock.PvTipUiState
import app.theme.AppTypography2
import theme.StringIds
import app.theme.ThemeColors
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.ui.clickableWithDebounce
import app.cashier.mock.PvRechargeRetainGearUiState
import com.torbedor.read.welriria.incentive.web.business.utils.isSigned
import android.graphics.Typeface
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.viewinterop.AndroidView
import app.cashier.mock.PvRechargeReturnUsrGearUiState
import com.yy.mobile.rollingtextview.RollingTextView
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import kotlinx.coroutines.delay
import res.DrawableIds
import com.yy.mobile.rollingtextview.strategy.Strategy
import app.theme.EvaTrack.LocalTrackable
import app.theme.appTypography
import app.theme.themeColors
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.ui.layout.FirstBaseline
import app.cashier.mock.CashierUiState
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import androidx.compose.runtime.MutableState
import app.cashier.mock.PvRechargeGearUiState

/**
 * Draws a 4dp accent dot, a 4dp gap, then the text on a single line, with the dot and the text
 * both in the theme accent color.
 */
@Composable
internal fun PaySubscribeRightItemView(text: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // Small rounded dot in front of the text
        Box(
            Modifier
                .size(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(ThemeColors.current().accent)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text,
            style = AppTypography2.current().caption,
            color = ThemeColors.current().accent,
            maxLines = 1
        )
    }
}

/**
 * Shows a titled tip box whose body is cut to two lines until the toggle expands it. It works in
 * two modes: with onExpandedChange the caller's expanded value is shown, and without it the state
 * is kept locally.
 */
@Composable
fun PayTipItem(
    uiState: PvTipUiState,
    expanded: Boolean = false,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(12.dp),
    textEndPadding: Dp = 0.dp
) {
    // The key is uiState.content, so new tip text starts collapsed again; rememberSaveable lets
    // the local value survive activity recreation.
    var localExpanded by rememberSaveable(uiState.content) { mutableStateOf(false) }
    // With a callback the caller owns the expanded state, otherwise it is kept here
    val isExpanded = if (onExpandedChange != null) expanded else localExpanded
    // animateContentSize on the outer column animates the height change when maxLines switches
    // between 2 and unlimited.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                stringResource(StringIds.payTipTitle),
                style = AppTypography2.current().subtitle,
                color = ThemeColors.current().primaryText
            )
            // The 34dp minimum height keeps room for the toggle even when the text is a single
            // line. Because the button is drawn over the text at bottom-end, callers can use
            // textEndPadding to keep text out from under it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 34.dp),
                contentAlignment = Alignment.BottomEnd
            ) {
                // When collapsed, the text is clipped at two lines with no ellipsis; when
                // expanded, Int.MAX_VALUE removes the limit.
                Text(
                    uiState.content,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = textEndPadding),
                    style = AppTypography2.current().body,
                    color = ThemeColors.current().secondaryText,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 2,
                    overflow = TextOverflow.Clip
                )
                // In caller-owned mode the tap only reports the new value. For example, with
                // expanded = false a tap calls onExpandedChange(true), and the panel stays
                // collapsed until the caller passes expanded = true back.
                TipToggleButton(isExpanded, Modifier.align(Alignment.BottomEnd)) {
                    val newExpanded = !isExpanded
                    if (onExpandedChange != null) {
                        onExpandedChange(newExpanded)
                    } else {
                        localExpanded = newExpanded
                    }
                }
            }
        }
    }
}

/**
 * These are ARGB gradient stops for the pay button. The PvVip pair is used when
 * options.isVipBenefits is true, and the common pair in every other case.
 */
private const val gradientPvVip1 = 0xFFD2EB9E

private const val gradientPvVip2 = 0xFFFFBB5F

private const val gradientCommon1 = 0xFF47BAAF

private const val gradientCommon2 = 0xFFC0DB8B

@Composable
fun BottomPayArea(
    modifier: Modifier = Modifier,
    onPayClick: () -> Unit,
) {
    // The screen owner provides both the view model and the options; null options fall back to the
    // common gradient.
    val model = LocalCashierScreenOwner.current

    val cashierViewModel: PvCashierViewModel = model.viewModel

    val options = model.options

    val defaultBrush = Brush.horizontalGradient(
        listOf(
            Color(gradientCommon1),
            Color(gradientCommon2)
        )
    )

    val bg = if (options != null && options.isVipBenefits) {
        Brush.horizontalGradient(
            listOf(Color(gradientPvVip1), Color(gradientPvVip2))
        )
    } else {
        defaultBrush
    }



    // The fixed 104dp height matches the full layout: 12 top + 48 button + 4 spacer + 28 toggle
    // row + 12 bottom. The column keeps this height even when the toggle row is hidden.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .requiredHeight(104.dp)
            .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .requiredHeight(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(bg)
                .clickableWithDebounce { onPayClick.invoke() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(StringRes2.pay_button),
                color = ThemeColors.current().textOnGradient(),
                maxLines = 1,
                style = AppTypography2.current().buttonLarge()
            )
        }

        Spacer(Modifier.height(4.dp))

        // A null recharge type hides the toggle row completely.
        val rechargeType = cashierViewModel.rechargeTypeOf

        // The toggle row is hidden for pay channel 36 and for pay methods that are already signed.
        if (rechargeType != null && rechargeType != 36) {
            val payMethod = cashierViewModel.findPayMethod(rechargeType)

            // The row also shows when no pay method is found for the recharge type; only a found
            // method that isSigned() hides it.
            if (payMethod == null || !payMethod.isSigned()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .requiredHeight(28.dp)
                        .clickableWithDebounce {
                            // The tap writes the negation of the view model's current value.
                            // Nothing is stored locally, so the icon below reads the same
                            // payChangeAllowedOf value.
                            cashierViewModel.setPayChangeAllowed(
                                !cashierViewModel.payChangeAllowedOf)
                        },
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val painter: Painter = if (cashierViewModel.payChangeAllowedOf) {
                        painterResource(DrawableRes2.ic_check_on)
                    } else {
                        painterResource(DrawableRes2.ic_check_off)
                    }
                    // Color.Unspecified as the tint keeps the drawable's own colors.
                    Icon(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.Unspecified,
                    )

                    Text(
                        text = stringResource(StringRes2.pay_toggle_label),
                        color = ThemeColors.current().textSecondary(),
                        style = AppTypography2.current().caption(),
                    )

                }
            }
        }
    }
}

@Composable
internal fun RechargeRetainGearItem(
    item: PvRechargeRetainGearUiState,
) {
    // A retain gear is drawn by the shared card composable, passing its gear and a true flag.
    PayRechargeCardItem(item.gear, true)
}

// Renders one recharge-return gear card: its countdown tag, coin and bonus amounts,
// and the price texts with the rolling price view.
@Composable
internal fun RechargeReturnUsrGearItem(item: PvRechargeReturnUsrGearUiState) {
    val trackable = LocalTrackable.current
    val view = LocalCashierScreenOwner.current
    val vm = view.viewModel
    val gear = item.gear

    // Keyed on gearId and the cashier data's schemeId, so a change to either recomputes the
    // starting text; the LaunchedEffect below uses the same keys and restarts with it.
    var text by remember(
        gear.gearId,
        vm.getCashierData()?.schemeId,
    ) { mutableStateOf<String?>(vm.getGearCountDownText(gear)) }
    // Countdown gears refresh their text every second; other gears clear it.
    if (gear.isCountDownType()) LaunchedEffect(
        gear.gearId,
        vm.getCashierData()?.schemeId,
    ) {
        // The loop runs until the effect is cancelled, which happens when the item leaves
        // composition or a key changes. It refreshes the text about once per 1000 ms.
        while (true) {
            text = vm.getGearCountDownText(gear)
            delay(1000)
        }
    } else if (text != null) text = null
    // A gear with no pay method for the current recharge type renders nothing. The return comes
    // after the countdown state is set up.
    val findPayMethod = gear.findPayMethod(vm.rechargeTypeOf)
    if (findPayMethod == null) return
    // Selection compares this gear with the view model's current gear using equality.
    val selected = vm.getCurrentGear() == gear

    val modifier = Modifier
        .fillMaxWidth()
        .height(68.dp)
    // The border composable receives the selected flag, and its click passes the tracker, screen
    // owner, gear and view model to onGearClicked.
    PayRechargeCardBorder(selected, modifier, {
        onGearClicked(trackable, view, gear, vm)
    }) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp), contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(start = 10.dp, top = 14.dp, end = 10.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.Top)
                        .fillMaxHeight()
                        .padding(bottom = 14.dp),
                ) {
                    Row(
                        modifier = Modifier.align(Alignment.TopStart),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(DrawableIds.icCoin),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = gear.coinAmount.toString(),
                            modifier = Modifier.alignByBaseline(),
                            style = appTypography().coinAmount,
                            color = themeColors().textPrimary,
                        )
                    }
                    // The shown bonus is the gear bonus plus the pay method's gift bonus. For
                    // example, 50 + 10 shows "+ 60", while a sum of 0 or less becomes null and no
                    // bonus line is drawn.
                    val bonus = (gear.bonusAmount + findPayMethod.giftBonus).takeIf { it > 0 }?.toString()
                    if (!bonus.isNullOrBlank()) {
                        Text(
                            text = "+ $bonus",
                            modifier = Modifier.align(Alignment.BottomStart),
                            style = appTypography().bonus,
                            color = themeColors().textSecondary,
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .align(Alignment.Top)
                        .fillMaxHeight()
                        .padding(bottom = 9.dp),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    val context = LocalContext.current
                    // The RollingTextView is created once for this composition and reused;
                    // AndroidView's factory returns this same instance rather than building a new
                    // view.
                    val view = remember {
                        RollingTextView(context).apply {
                            animationDuration = 1000L
                            // The digit order tells the rolling animation which characters to step
                            // through when a digit changes.
                            addCharOrder("0123456789")
                            charStrategy = Strategy.NormalAnimation()
                            animationInterpolator = AccelerateDecelerateInterpolator()
                            textColor = Color(0xFFFFFFFF).toArgb()
                            textSize = 20f
                            typeface = (
                                Typeface.create(
                                    "sans-serif-medium",
                                    Typeface.NORMAL
                                )
                            )
                        }
                    }
                    val localPriceText = findPayMethod.getLocalPriceText()
                    // The effect re-runs when the local price text or the selected gear changes,
                    // and sets the text without passing an animation flag.
                    LaunchedEffect(localPriceText, vm.getCurrentGear()) {
                        view.setText(localPriceText)
                    }
                    Row(
                        modifier = Modifier.align(Alignment.TopStart),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val usPriceText = findPayMethod.getUsPriceText()
                        // The US price appears only when it is non-empty. Its LTR text direction
                        // keeps the currency sign and the digits in order under right-to-left
                        // locales.
                        if (!usPriceText.isNullOrEmpty()) {
                            Text(
                                text = usPriceText,
                                style = appTypography().price.copy(textDirection = TextDirection.Ltr),
                                color = themeColors().textSecondary,
                            )
                        }
                        AndroidView(
                            factory = { view },
                        )
                    }
                    // The original local price is shown struck through when it is above the actual price.
                    val localPriceInfo = findPayMethod.localPriceInfo
                    // Three conditions must all hold: the price info exists, the real price is
                    // below the origin price, and the formatted origin string is not empty.
                    if (localPriceInfo != null && localPriceInfo.real < localPriceInfo.origin) {
                        if (localPriceInfo.originFormatStr.isNotEmpty()) {
                            Text(
                                modifier = Modifier.align(Alignment.BottomEnd),
                                text = localPriceInfo.originFormatStr,
                                color = themeColors().textSecondary,
                                style = appTypography().price.copy(textDirection = TextDirection.Ltr),
                                textDecoration = TextDecoration.LineThrough,
                            )
                        }
                    }
                }
            }
            // The tag is drawn last in the Box so it sits above the card content at the top-end
            // corner. It receives null when the gear has no countdown.
            PayRechargeTag(text, Modifier.align(Alignment.TopEnd))
        }
    }
}

/**
 * 充值页面主内容（两列 LazyVerticalGrid）
 */
@Composable
fun CashierContent(
    list: List<CashierUiState>,
    modifier: Modifier = Modifier,
    isVipUser: Boolean = false,
    enableScroll: Boolean = true,
    onRvLayoutDoneCallback: ((Boolean, LazyGridState) -> Unit)? = null,
) {
    val screenOwner = LocalCashierScreenOwner.current
    val gridState = rememberLazyGridState()

    // Exposure tracking receives the same grid state and list that the grid uses.
    ExposeTrackEffect(gridState, list)

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        state = gridState,
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        userScrollEnabled = enableScroll
    ) {
        // Spans come from gridSpanFor, so consecutive recharge gears share a row two at a time,
        // and every other item fills a whole row.
        items(
            items = list,
            span = { item -> item.gridSpanFor() }
        ) { item ->
            CashierItemDispatcher(item)
        }
        // After all list items comes one more full-width item. It gets the screen owner, the VIP
        // flag, the layout callback and the grid state.
        item(span = { GridItemSpan(2) }) {
            GearToggleItem(screenOwner, isVipUser, onRvLayoutDoneCallback, gridState).renderItem(this)
        }
    }
}

/**
 * 支持 rolling 金额 + 订阅文案 + 带划线原价
 */
@Composable
internal fun SubscribeAnimPriceText(
    price: String,
    subscribeText: String = "",
    gear: PvCheckoutGear,
    viewModel: PvCashierViewModel,
    showSubscribeText: Boolean = false,
    originalPrice: String? = null,
) {
    val ctx = LocalContext.current
    // Same setup as the gear card's rolling view, but with a different text color; the view is
    // remembered once for this composition.
    val rollView = remember {
        RollingTextView(ctx).apply {
            animationDuration = 1000L
            addCharOrder("0123456789")
            charStrategy = Strategy.NormalAnimation()
            animationInterpolator = AccelerateDecelerateInterpolator()
            textColor = Color(0xFFFFE9BF).toArgb()
            textSize = 20f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    // key 含选中档位，选中档位变化时重新求值；需要切换动画时只传一次 true，随后清除标记。
    val selectedGear = viewModel.getCurrentGear()
    // The effect re-reads getCurrentGear() when it runs, so only the card whose gear is selected
    // can animate, and only while showChangeAnimOf is set. Other cards just set their text.
    LaunchedEffect(price, selectedGear) {
        val shouldAnim = viewModel.getCurrentGear() == gear && viewModel.showChangeAnimOf
        rollView.setText(price, shouldAnim)
        if (shouldAnim) viewModel.hideChangeAnim()
    }

    // 基线对齐：订阅文案和划线原价与 RollingTextView 放在同一行
    Row(verticalAlignment = Alignment.Top) {
        // The rolling view provides the first baseline that the subscribe text and the original
        // price align to.
        BaselineAlignedRollingText(rollView, Modifier.alignBy(FirstBaseline))
        if (showSubscribeText) {
            Text(
                modifier = Modifier.alignBy(FirstBaseline),
                text = subscribeText,
                color = ThemeColors.current().subscribeTextColor(),
                style = AppTypography2.current().subText(),
            )
        }
        // Only the struck-through original price gets a 4dp gap before it; the subscribe text
        // follows the price directly.
        if (!originalPrice.isNullOrEmpty()) {
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                modifier = Modifier.alignBy(FirstBaseline),
                text = originalPrice,
                color = ThemeColors.current().originalPriceColor(),
                style = AppTypography2.current().subText().copy(textDirection = TextDirection.Ltr),
                textDecoration = TextDecoration.LineThrough,
            )
        }
    }
}

// In Arabic text, gathers all plus signs and puts them in front of the remaining trimmed text.
internal fun fixArabicPlusSigns(
    rawText: String,
    isArabic: Boolean,
): String {
    // Text that is not Arabic, or that has no '+', is returned unchanged.
    if (!isArabic || !rawText.contains("+")) {
        return rawText
    }

    // Example: "1+2+" has plusCount 2 and numericPart "12", so the result is "++12". Plus signs in
    // the middle are moved to the front as well.
    val plusCount = rawText.count { it == '+' }
    val numericPart = rawText.replace("+", "").trim()
    // Text made only of plus signs and spaces, such as "++", is returned as it was instead of as
    // bare plus signs.
    if (numericPart.isEmpty()) {
        return rawText
    }

    return buildString {
        repeat(plusCount) { append('+') }
        append(numericPart)
    }
}

/**
 * Returns the state's current value. When read during composition, the caller is subscribed to
 * later changes.
 */
private fun MutableState<String>.readStateValue(): String = value

// Recharge gear items take one grid column, all other items span two.
private fun CashierUiState.gridSpanFor(): GridItemSpan {
    return GridItemSpan(if (this is PvRechargeGearUiState) 1 else 2)
}
