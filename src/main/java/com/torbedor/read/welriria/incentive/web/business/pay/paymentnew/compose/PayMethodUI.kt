/*
 * Renders the checkout pay-method picker: selectable rows in a LazyColumn whose height is
 * animated, an expand or collapse toggle when there are more than three methods, and exposure
 * tracking. PayMethodSection falls back to a valid selection, works out the collapsed and expanded
 * heights, and connects ExposeTrackEffect to the list state. ExposeTrackEffect pairs a
 * LifecycleResumeEffect, which empties the reported set on pause, with a collector that fills the
 * set from the visible items. Rows read the current selection from the cashier view model and
 * report clicks by rechargeType.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import res.DrawableIds
import app.pricing.CouponFormatter
import app.theme.AppTypography2
import app.theme.EvaTrack.LocalTrackable
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.clickableWithDebounce
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import kotlinx.coroutines.flow.conflate

/**
 * Full-width bar whose label and arrow, rotated 180 degrees when expanded, follow expanded. A
 * debounced tap calls onToggle, and the caller decides the new state.
 */
@Composable
internal fun PayMethodToggle(
    expanded: Boolean,
    onToggle: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(28.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0x17FFFFFF))
            .clickableWithDebounce { onToggle() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)
    ) {
        Text(
            text = stringResource(if (expanded) StringRes2.payMethodToggleExpanded else StringRes2.payMethodToggleCollapsed),
            color = ThemeColors.current().toggleTextColor(),
            maxLines = 1,
            style = AppTypography2.current().labelStyle()
        )
        Icon(
            painter = painterResource(DrawableIds.payMethodToggleArrow),
            contentDescription = null,
            modifier = Modifier
                .size(12.dp)
                .rotate(if (expanded) 180f else 0f),
            tint = Color.Unspecified
        )
    }
}

/**
 * Hands LifecycleResumeEffect a result that clears the set on pause, and also when the effect is
 * disposed or restarted by a key change.
 */
private fun createPauseEffect(
    set: MutableSet<Int>,
    scope: LifecycleResumePauseEffectScope
): LifecyclePauseOrDisposeEffectResult {
    return PayMethodPauseEffect(scope, set)
}

// Reports each visible pay method once while the screen is resumed; the reported set is cleared on pause.
@Composable
private fun ExposeTrackEffect(
    listState: LazyListState,
    methods: List<PvCheckoutGearPayMethod>,
) {
    val trackable = LocalTrackable.current
    val cashierView = LocalCashierScreenOwner.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The value is also a LaunchedEffect key, so collection restarts on every lifecycle change.
    // The collector reads the same state to skip tracking unless resumed.
    val state = lifecycle.currentStateFlow.collectAsState()
    // Remembered, so it deduplicates across restarts of the LaunchedEffect below until a pause or
    // a new methods list clears it.
    val set = remember { mutableSetOf<Int>() }
    // Keyed on methods, so a new list also clears the set through the dispose path.
    LifecycleResumeEffect(methods) { createPauseEffect(set, this) }
    LaunchedEffect(listState, methods, state.value) {
        // conflate keeps only the latest visible-items list when tracking falls behind the layout
        // changes.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }
            .conflate()
            .collect(
                ExposeTrackCollector(
                    state,
                    methods,
                    set,
                    trackable,
                    cashierView
                )
            )
    }
}

/**
 * Draws one 36dp row that counts as selected when the view model's rechargeTypeOf equals this
 * item's rechargeType. A selected row gets a 2dp border, coloured by VIP benefits mode. A click
 * passes rechargeType to onClick.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun PayMethodItemRow(
    item: PvCheckoutGearPayMethod,
    onClick: (payType: Int) -> Unit,
) {
    val cashierView = LocalCashierScreenOwner.current
    val viewModel = cashierView.viewModel
    val selected = viewModel.rechargeTypeOf == item.rechargeType
    val payMethod = viewModel.findPayMethod(item.rechargeType)
    // A null options counts as not VIP, which selects the default background and border colours.
    val isVipBenefitsMode = cashierView.options?.isVipBenefits == true
    val bg = if (isVipBenefitsMode) Color(0xFF171717) else Color(0x17FFFFFF)
    val selectedBorder = if (isVipBenefitsMode) Color(0xFFECB06E) else Color(0xFF47BAAF)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .border(
                width = if (selected) 2.dp else 0.dp,
                color = if (selected) selectedBorder else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 16.dp)
            .clickableWithDebounce { onClick(item.rechargeType) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        GlideImage(
            model = payMethod?.leftImageUrl.orEmpty(),
            contentDescription = null,
            modifier = Modifier
                .height(18.dp)
                .weight(1f),
            alignment = Alignment.CenterStart,
            contentScale = ContentScale.FillHeight,
            loading = placeholder(
                resourceId = if (item.rechargeType == 36) DrawableIds.payMethodPlaceholderType36 else DrawableIds.payMethodPlaceholder
            )
        )
        // The badge appears only for a non-blank diffLocal, which goes through
        // CouponFormatter.wrapBidi before it is formatted into the label string.
        val diffLable = item.diffLocal
        if (!diffLable.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .background(
                        color = Color(0xFFFF1C4A),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = stringResource(
                        StringRes2.payMethodDiffLabel,
                        CouponFormatter.wrapBidi(diffLable)
                    ),
                    color = ThemeColors.current().badgeTextColor(),
                    style = AppTypography2.current().labelStyle()
                )
            }
        }
    }
}

/**
 * Draws nothing for an empty list. Expansion is controlled when expanded is passed and kept in
 * local state otherwise.
 */
@Composable
internal fun PayMethodSection(
    methods: List<PvCheckoutGearPayMethod>,
    onMethodClick: (rechargeType: Int) -> Unit,
    expanded: Boolean? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null
) {
    if (methods.isEmpty()) return
    val viewModel = LocalCashierScreenOwner.current.viewModel
    // Falls back to the first method when the current selection is not offered.
    LaunchedEffect(methods) {
        // Keyed on methods, so the check reruns for each new list. A selection that the list still
        // offers is kept, and otherwise the first method is selected.
        if (methods.any { it.rechargeType == viewModel.rechargeTypeOf }) return@LaunchedEffect
        viewModel.setRechargeTypeAndAnim(methods.first().rechargeType)
    }
    val expandedState = remember { mutableStateOf(false) }
    val isExpanded = expanded ?: expandedState.value
    // invoke returns Unit, so the run block executes only when onExpandedChange is null. In that
    // case local state is updated, and otherwise the callback gets the new value.
    val onChange: (Boolean) -> Unit = { value ->
        onExpandedChange?.invoke(value) ?: run {
            expandedState.value = value
        }
    }
    val itemHeight = 36.dp
    val spaceHeight = 4.dp
    val hasMore = methods.size > 3
    // Caps the expanded height at 60% of the screen minus 104dp. For example, an 800dp screen
    // gives 480 - 104 = 376dp.
    val maxHeight =
        (LocalConfiguration.current.screenHeightDp * 0.6f).dp - 104.dp
    // Fits up to three rows with 4dp gaps. Two methods give 2*36 + 4 = 76dp, and four or more give
    // 3*36 + 2*4 = 116dp.
    val closedContainerHeight =
        if (methods.size <= 3) {
            methods.size * itemHeight + (if (methods.size > 1) spaceHeight * (methods.size - 1) else 0.dp)
        } else {
            itemHeight * 3 + spaceHeight * 2
        }
    // The height grows only when there are more than three methods and the list is expanded. For
    // example, 10 methods need 10*36 + 9*4 = 396dp, which is capped to 376dp on an 800dp screen.
    val finalPayMethodContainerHeight =
        if (hasMore && isExpanded) {
            minOf(maxHeight, itemHeight * methods.size + spaceHeight * (methods.size - 1))
        } else {
            closedContainerHeight
        }
    // Changes in the target height animate over 400ms instead of jumping, for example when
    // toggling.
    val payMethodContainerHeight by animateDpAsState(
        targetValue = finalPayMethodContainerHeight,
        animationSpec = tween(durationMillis = 400),
        label = "payMethodHeight"
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 2.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val listState = rememberLazyListState()
        // Tracking shares listState with the LazyColumn, so it sees the rows actually laid out in
        // it.
        ExposeTrackEffect(listState, methods)
        LazyColumn(
            modifier = Modifier.height(payMethodContainerHeight),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(spaceHeight),
            userScrollEnabled = isExpanded
        ) {
            items(methods.size) { index ->
                val method = methods[index]
                PayMethodItemRow(method, onMethodClick)
            }
        }
        // The toggle is shown only with more than three methods, and it flips the effective
        // isExpanded, whether that value is controlled or local.
        if (hasMore) {
            PayMethodToggle(expanded = isExpanded) { onChange(!isExpanded) }
        }
    }
}
