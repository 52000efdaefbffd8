package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import ui.Tracking
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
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

/**
 * Subscription gear card: price row, benefit labels and a mark tag that
 * counts down every second for count-down gears.
 */
@Composable
private fun PaySubscribeCardItem(gear: PvCheckoutGear, renewalMode: Boolean = false, useLocalPriceText: Boolean = false) {
    val localCashierScreenOwner = LocalCashierScreenOwner.current
    val model = localCashierScreenOwner.viewModel
    val localTrackable = Tracking.localTrackable.current

    // Keyed on gear and scheme so that a different gear or a new scheme reseeds the text, instead
    // of keeping the previous gear's countdown.
    var countdownText by remember(gear.gearId, model.cashierData?.schemeId) {
        mutableStateOf<String?>(model.getGearCountDownText(gear))
    }

    // In renewal mode the mark comes from model.countDownText, so this card neither ticks nor
    // clears its own countdown.
    if (!renewalMode) {
        if (gear.isCountDownType) {
            // Uses the same keys as the remember above, so the ticking loop restarts with the
            // state it writes. The loop is cancelled when either key changes or the card leaves
            // composition.
            LaunchedEffect(gear.gearId, model.cashierData?.schemeId) {
                // Refreshes once a second, so the displayed countdown can lag the real value by up
                // to one second.
                while (true) {
                    countdownText = model.getGearCountDownText(gear)
                    delay(1000)
                }
            }
        } else if (countdownText != null) {
            countdownText = null
        }
    }

    // If the gear has no pay method for the current recharge type, nothing is drawn for this card.
    val localPrice = gear.findPayMethod(model.rechargeType2) ?: return
    val isSelected = model.currentGear == gear

    showGearCard(
        isSelected,
        Modifier.fillMaxWidth(),
        { onGearSelected(localTrackable, localCashierScreenOwner, gear, model) }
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

                val isDiscount = isLocalDiscount(localPrice)
                val localPriceInfo = localPrice.localPriceInfo
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        val originPrice =
                            localPriceInfo?.originFormatStr?.takeIf {
                                // The struck-through origin price appears only when it is
                                // non-empty and the gear is either discounted or the model's
                                // returnGear.
                                it.isNotEmpty() && (isDiscount || model.returnGear == gear)
                            }
                        showPriceLine(
                            if (useLocalPriceText) getLocalPriceText(localPrice) else getLocalPriceDisplay(localPrice, isDiscount),
                            "/" + getCycleText(gear),
                            gear,
                            model,
                            !isDiscount,
                            originPrice
                        )

                        Spacer(Modifier.weight(1f))

                        if (!isPhasedRechargeType(localPrice)) {
                            // An empty string still lays out the Text, keeping the row's structure
                            // when there is no US price.
                            val strCenterLeft = getUsPriceText(localPrice) ?: ""
                            Text(
                                text = strCenterLeft,
                                style = AppTypography2.current.body().copy(textDirection = TextDirection.Ltr),
                                color = ThemeColors.current.secondaryText(),
                            )
                        }
                    }
                }

                val hint = formatCycleDesc(localPrice)
                // The cycle hint is shown only for discounted prices with a non-blank description.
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

                Row(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    showPriceLabel(stringResource(StringRes2.subscribeBenefitTopLeft), modifier = Modifier.weight(1f))
                    showPriceLabel(stringResource(StringRes2.subscribeBenefitTopRight), modifier = Modifier.weight(1f))
                }

                Spacer(Modifier.height(4.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    showPriceLabel(stringResource(StringRes2.subscribeBenefitBottomLeft), modifier = Modifier.weight(1f))
                    showPriceLabel(stringResource(StringRes2.subscribeBenefitBottomRight), modifier = Modifier.weight(1f))
                }
            }

            val markText = if (renewalMode) {
                model.countDownText
            } else {
                getMarkText(gear, model.rechargeType2, countdownText)
            }

            // Overlaid on the column's top-right corner because the parent is a Box.
            showTextBlock(markText, Modifier.align(Alignment.TopEnd))

            Icon(
                painter = painterResource(DrawableRes2.subscribeCardBadge),
                contentDescription = null,
                modifier = Modifier.align(Alignment.BottomEnd),
                tint = Color.Unspecified,
            )
        }
    }
}
