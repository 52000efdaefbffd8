package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearReportJson
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getMarkText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import kotlinx.coroutines.delay
import res.R
import theme.LocalTracker
import app.theme.appTypography
import app.theme.themeColors
import track.trackClick

/**
 * Draws one recharge gear card. It draws nothing when the gear has no pay method for the current
 * recharge type.
 */
@Composable
private fun PayRechargeCardItem(
    gear: PvCheckoutGear,
    showCountDown: Boolean = false
) {
    val tracker = LocalTracker.current
    val screenOwner = LocalCashierScreenOwner.current
    val viewModel = screenOwner.viewModel
    // The remember is keyed on gear and scheme, so switching either resets the text to a fresh
    // value instead of keeping the old one.
    var countDownText by remember(gear.gearId, viewModel.cashierData?.schemeId) {
        mutableStateOf<String?>(viewModel.gearCountDownTextOf(gear))
    }
    // A card with showCountDown set uses the shared viewModel.countDownText, so it starts no
    // ticker of its own.
    if (!showCountDown) {
        if (gear.isCountDownType()) {
            // Refresh the countdown text once per second
            LaunchedEffect(key1 = gear.gearId, key2 = viewModel.cashierData?.schemeId) {
                // The loop ends only when the gear or scheme key changes or the card leaves
                // composition, which cancels it at the delay.
                while (true) {
                    countDownText = viewModel.gearCountDownTextOf(gear)
                    delay(1000)
                }
            }
        } else if (countDownText != null) {
            // This clears text left over from when the gear was a countdown type. The null check
            // means it triggers only one extra recomposition.
            countDownText = null
        }
    }

    // The state hooks above must run before this early return so their call order stays the same
    // on every composition.
    val payMethodData = gear.findPayMethod(viewModel.rechargeType2) ?: return
    val isSelected = viewModel.currentGear == gear

    PayRechargeCardBorder(
        selected = isSelected,
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp),
        onClick = {
            trackClick(
                tracker,
                getClickTrackEvent(screenOwner),
                buildGearReportJson(gear, viewModel.rechargeType2)
            )
            viewModel.recordRechargeGearOf(gear)
        }
    ) {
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
                    Icon(
                        painter = painterResource(R.drawable.evapay_coins_icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = "${gear.coinAmount}",
                        modifier = Modifier.alignByBaseline(),
                        color = themeColors().textPrimary(),
                        style = appTypography().titleMedium()
                    )

                    // Gear bonus plus pay-method gift, for example 50 + 20 shows "+ 70". A total
                    // of zero or less hides the bonus text.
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
                renderPayMethodPrice(getLocalPriceText(payMethodData), getUsPriceText(payMethodData), gear, viewModel)
            }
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
            // Countdown cards show the shared countdown. Other cards show the gear's mark, which
            // may include their own countdown text.
            val overlayText = if (showCountDown) {
                viewModel.countDownText
            } else {
                getMarkText(gear, viewModel.rechargeType2, countDownText)
            }
            // This is placed last in the Box so it draws above the column and the icon.
            renderTextBlock(text = overlayText, modifier = Modifier.align(Alignment.TopEnd))
        }
    }
}
