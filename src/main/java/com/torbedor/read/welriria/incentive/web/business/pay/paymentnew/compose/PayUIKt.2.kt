package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.clickableWithDebounce
import app.cashier.mock.PvRechargeRetainGearUiState
import com.torbedor.read.welriria.incentive.web.business.utils.isSigned

/**
 * ARGB literals with full alpha, read as Long by the Color constructor.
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
    val model = LocalCashierScreenOwner.current

    val cashierViewModel: PvCashierViewModel = model.viewModel

    val options = model.options

    val defaultBrush = Brush.horizontalGradient(
        listOf(
            Color(gradientCommon1),
            Color(gradientCommon2)
        )
    )

    // The VIP gradient needs options to be present; null options fall back to the common gradient.
    val bg = if (options != null && options.isVipBenefits) {
        Brush.horizontalGradient(
            listOf(Color(gradientPvVip1), Color(gradientPvVip2))
        )
    } else {
        defaultBrush
    }



    // The fixed 104dp equals 12 + 48 + 4 + 28 + 12 (padding, button, spacer, toggle row, padding),
    // so the area keeps the same height whether or not the toggle row is shown.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .requiredHeight(104.dp)
            .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Clip comes before background and click so the gradient and the touch ripple both follow
        // the 24dp rounded corners.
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

        val f = cashierViewModel.rechargeType2

        // The toggle row is hidden for pay channel 36 and for pay methods that are already signed.
        if (f != null && f != 36) {
            val payMethod = cashierViewModel.findPayMethod(f)

            // A channel with no matching pay method still shows the toggle; only a found, signed
            // method hides it.
            if (payMethod == null || !isSigned(payMethod)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .requiredHeight(28.dp)
                        .clickableWithDebounce {
                            // Each tap flips the flag, and the check icon below is picked from the
                            // same flag.
                            cashierViewModel.isPayChangeAllowed =
                                !cashierViewModel.isPayChangeAllowed
                        },
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val painter: Painter = if (cashierViewModel.isPayChangeAllowed) {
                        painterResource(DrawableRes2.ic_check_on)
                    } else {
                        painterResource(DrawableRes2.ic_check_off)
                    }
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
private fun RechargeRetainGearItem(
    item: PvRechargeRetainGearUiState,
) {
    PayRechargeCardItem(item.gear, true)
}
