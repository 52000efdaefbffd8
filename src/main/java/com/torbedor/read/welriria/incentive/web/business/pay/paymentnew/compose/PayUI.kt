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
import rolling.CharStrategies
import app.theme.appColors
import app.theme.appTypography

@Composable
private fun PayTitleItem(uiState: PvTitleUiState) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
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

@Composable
private fun RechargeGearItem(uiState: PvRechargeGearUiState) {
    PayRechargeCardItem(
        gear = uiState.gear,
        isSelected = false
    )
}

@Composable
private fun RowScope.BaselineAlignedRollingText(
    view: RollingTextView,
    modifier: Modifier = Modifier
) {
    // Reports the rolling view's own baseline so that siblings can align to it.
    val rollingLayoutMeasurePolicy = remember(view) {
        // Keyed on view so the policy reads the baseline of the view actually being laid out.
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Content always emits exactly one AndroidView, so first() has a child to measure.
                val placeable = measurables.first().measure(constraints)
                // View.getBaseline() returns -1 when a view has no baseline; falling back to the
                // measured height then treats the bottom edge as the baseline, so
                // alignBy(FirstBaseline) still has a line to use.
                val baseline = view.baseline.takeIf { it >= 0 } ?: placeable.height
                // Publishing FirstBaseline as an alignment line is what lets
                // alignBy(FirstBaseline) in the parent Row place the suffix on the rolling text's
                // baseline.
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
 * Shows the price in a RollingTextView with an optional suffix, rolling the digits once for the
 * selected gear.
 */
@Composable
private fun RechargeItemPriceAnim(
    price: String,
    priceSuffix: String?,
    gear: PvCheckoutGear,
    pvCashierViewModel: PvCashierViewModel,
) {
    val context: Context = LocalContext.current
    // Kept without a key so the same view, and any roll in progress, survives recomposition; the
    // context captured on first composition is the one it keeps.
    val rollingTextView = remember {
        RollingTextView(context).apply {
            animationDuration = 1000L
            // The digits are the order the roll animation steps through.
            addCharOrder("0123456789")
            charStrategy = CharStrategies.defaultStrategy()
            animationInterpolator = AccelerateDecelerateInterpolator()
            textColor = Color(0xD9FFFFFF).toArgb()
            textSize = 12f
        }
    }
    val currentGear = pvCashierViewModel.selectedGear()
    // currentGear is a key only so the effect re-runs when the selection changes. The body reads
    // selectedGear() again, so the check sees the value current at launch.
    LaunchedEffect(price, currentGear) {
        // Animate only for the selected gear while its price animation is still pending.
        val isInitAnim = pvCashierViewModel.selectedGear() == gear && pvCashierViewModel.isPriceAnimPending()
        // The second argument is the animate flag; when false the new price replaces the old one
        // without rolling.
        rollingTextView.setText(price, isInitAnim)
        // The pending flag is cleared after the first animated set, so later price changes or
        // reselecting this gear set the text without the roll.
        if (isInitAnim) {
            pvCashierViewModel.onPriceAnimPlayed()
        }
    }
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Uses the baseline reported by BaselineAlignedRollingText so the suffix Text lines up
        // with the Android view's text.
        BaselineAlignedRollingText(
            view = rollingTextView,
            modifier = Modifier.alignBy(FirstBaseline),
        )
        if (!priceSuffix.isNullOrBlank()) {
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
 * Draws one recharge option: name, symbol tag and discount on top, coin amount and price per unit
 * below.
 */
@Composable
private fun PayRechargeCardItem(gear: PvCheckoutGear, isSelected: Boolean) {
    // RechargeGearItem always passes false, so cards from that path use the unselected border and
    // background.
    val borderColor = if (isSelected) appColors().accent else appColors().cardBorder
    val bg = if (isSelected) {
        appColors().cardSelected
    } else {
        appColors().surfaceMuted
    }
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .background(bg, RoundedCornerShape(4.dp))
            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .fillMaxWidth()
            .height(44.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier.wrapContentWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = gear.packName.orEmpty(),
                    color = appColors().accent,
                    style = appTypography().label
                )
                // Codes other than "3", "2" and "1" map to "", and TagItem then draws nothing.
                if (gear.packNameSymbol.isNotEmpty()) {
                    TagItem(
                        text = when (gear.packNameSymbol) {
                            "3" -> "人气"
                            "2" -> "推荐"
                            "1" -> "新人"
                            else -> ""
                        },
                        textColor = appColors().tagText,
                        bg = appColors().tagBackground,
                        border = appColors().surfaceMuted,
                    )
                }
            }
            // Nothing is shown for a null discount or for one of 1 or less.
            if (gear.activityDiscount != null && gear.activityDiscount > 1) {
                SpanableTagItem(
                    modifier = Modifier,
                    icon = null,
                    textColor = appColors().tagText,
                    bg = appColors().tagBackground,
                    border = appColors().surfaceMuted,
                    content = buildAnnotatedString {
                        // A discount below 10 renders as "8折专享"; 10 or above renders as "专享折85折".
                        // The number is styled like the tag font and the Chinese parts at 10.sp.
                        if (gear.activityDiscount < 10) {
                            withStyle(
                                style = SpanStyle(
                                    fontSize = appTypography().tag.fontSize,
                                    fontFamily = AppFontsFamily.DIN_MEDIUM_00,
                                    fontWeight = appTypography().tag.fontWeight
                                )
                            ) {
                                append(gear.activityDiscount.toString())
                            }
                            withStyle(
                                style = SpanStyle(
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            ) {
                                append("折专享")
                            }
                        } else {
                            withStyle(
                                style = SpanStyle(
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            ) {
                                append("专享折")
                            }
                            withStyle(
                                style = SpanStyle(
                                    fontSize = appTypography().tag.fontSize,
                                    fontFamily = AppFontsFamily.DIN_MEDIUM_00,
                                    fontWeight = appTypography().tag.fontWeight
                                )
                            ) {
                                append(gear.activityDiscount.toString())
                            }
                            withStyle(
                                style = SpanStyle(
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            ) {
                                append("折")
                            }
                        }
                    }
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Both sides align by FirstBaseline so the coin amount and the price share one
            // baseline across the SpaceBetween row.
            RowText(
                modifier = Modifier.alignBy(FirstBaseline),
                text = gear.coinText,
                textColor = appColors().tagText,
                textStyle = appTypography().title,
                coinColor = appColors().coinTint,
                packIds = gear.packIds,
                packCodes = gear.packCodes,
                labelType = gear.labelType,
                isHorizontalTag = gear.labelExt != null
            )
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.alignBy(FirstBaseline)
            ) {
                Text(
                    text = gear.productPrice,
                    color = appColors().textSecondary,
                    style = appTypography().title
                )
                Spacer(modifier = Modifier.width(2.dp))
                Text(
                    text = "元/${gear.coinCategory}",
                    color = appColors().textSecondary,
                    style = appTypography().label
                )
            }
        }
    }
}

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
    // Without content nothing is drawn; the icon alone never shows.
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
        // With an icon the text wraps in both dimensions; without one only its width wraps, inside
        // the fixed 14.dp row.
        Text(
            modifier = if (icon != null) Modifier.wrapContentSize() else Modifier.wrapContentWidth(),
            text = content,
            color = textColor,
            maxLines = 1
        )
    }
}

@Composable
private fun TagItem(
    modifier: Modifier = Modifier,
    icon: Int? = null,
    text: String? = null,
    textColor: Color,
    bg: Color,
    border: Color,
) {
    // Null or empty text draws no tag at all, not an empty box.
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
 * Draws the coin amount, a coin icon and an optional pack tag; nothing at all when the text is
 * empty.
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
    if (text.contains(coin)) {
        // Only the part before the first "币" is shown, as a plain String, so styles in the
        // AnnotatedString are dropped: "100币" shows "100". With no "币" the text stays empty and
        // only the coin icon shows.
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
        // isHorizontalTag comes from labelExt != null, so this tag is hidden whenever labelExt is
        // set. packIds wins when both packIds and packCodes are present.
        if (!isHorizontalTag && (!packIds.isNullOrEmpty() || !packCodes.isNullOrEmpty())) {
            val tagText = when {
                !packIds.isNullOrEmpty() -> packIds
                !packCodes.isNullOrEmpty() -> packCodes
                else -> ""
            }
            // Centered on its own, since the enclosing Row aligns children to the top.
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
