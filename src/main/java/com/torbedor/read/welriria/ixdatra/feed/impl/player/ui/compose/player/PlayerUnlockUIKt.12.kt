package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.billing.pricing.BillingProvider
import app.billing.pricing.ProductIdHelper
import drawable.DrawableRes
import app.unlock.LordeRexFeeTemplateUI
import purchase.toHourMinute
import resource.getFormattedString
import resource.getStringFromRes
import theme.AppTypography
import theme.StringRes
import ui.clickableDefault
import unlock.BuyVipClickAction
import app.flowstate.PlayerCache
import java.math.BigDecimal

// The buy-VIP button of the unlock UI: a column with a title row, a duration line and the price,
// beside a gradient pill.
@Composable
private fun BuyVipButton(
    view: View,
    model: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI
) {
    val rule = PlayerCache.currentItem
    // With no current item or no simple gear, the button is not drawn at all.
    val gear = rule?.simpleGear ?: return
    val context = LocalContext.current
    // The price is cached per gear. A price map that arrives or changes later only shows once the
    // gear changes.
    val showPrice = remember(gear) {
        val prices = BillingProvider.getInstance()?.priceMap
        val productId = ProductIdHelper.Instance.buildProductId(gear.sourceType, gear.productId, gear.planId)
        // A missing price map or product entry becomes an empty string and takes the fallback
        // branch below.
        val skuDetails = prices?.get(productId) ?: ""
        if (skuDetails.isNotEmpty()) {
            getFormattedString(StringRes.vipPriceFormat, skuDetails.DollarPricePrefix())
        } else {
            // No price from the billing provider: show the gear's real price divided by 100 in US$.
            val price = BigDecimal.valueOf(gear.realPrice / 100.0).stripTrailingZeros().toPlainString()
            // realPrice 499 gives "4.99" and 500 gives "5". For 50000, stripTrailingZeros yields
            // 5E+2, so toPlainString is what keeps it "500".
            getFormattedString(StringRes.vipPriceFormat, "US$${price}".DollarPricePrefix())
        }
    }
    // This is keyed only on vipDuration, so a new gear with the same duration reuses the cached
    // text. Zero hours and zero minutes leave an empty string, and its line still takes space.
    val showDuration = remember(gear.vipDuration) {
        var result = ""
        val (hour, minute) = gear.toHourMinute()
        // The combined format is checked first; otherwise a value with both parts would show only
        // the hours.
        if (hour > 0 && minute > 0) {
            result = getFormattedString(StringRes.vipDurationHourMinute, hour, minute)
        } else if (hour > 0) {
            result = getFormattedString(StringRes.vipDurationHour, hour)
        } else if (minute > 0) {
            result = getFormattedString(StringRes.vipDurationMinute, minute)
        }
        result
    }
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.height(24.dp))
        // The click action is rebuilt only when one of these keys changes, not on every
        // recomposition.
        val onClick = remember(model, view, feeTemplateUI, context, gear) {
            BuyVipClickAction(model, view, feeTemplateUI, context, gear)
        }
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp)
                .clickableDefault(onClick = onClick),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize makes the background follow the Row's measured size instead of
            // setting the Box's size.
            Image(
                painter = painterResource(DrawableRes.vipButtonBackground),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the texts the remaining width, so the pill on the right keeps
                // its natural size and the texts ellipsize first.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(DrawableRes.vipIcon),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.Unspecified
                        )
                        Text(
                            text = getStringFromRes(StringRes.vipTitle),
                            color = Color(0xFFFFE9BF),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.current().title.copy(lineHeight = 19.sp)
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = showDuration,
                        color = Color(0xBFFFE9BF),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.current().body.copy(lineHeight = 14.sp)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Ltr keeps the currency and amount in order under right-to-left locales. The
                    // size shrinks from 16sp down to 10sp to stay on one line.
                    autoSizeText(
                        text = showPrice,
                        style = AppTypography.current().title.copy(textDirection = TextDirection.Ltr, lineHeight = 19.sp),
                        color = Color(0xFFFFE9BF),
                        maxFontSize = 16.sp,
                        minFontSize = 10.sp,
                        maxLines = 1
                    )
                }
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.horizontalGradient(colors = listOf(Color(0xFF996933), Color(0xFF603A20))),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = getStringFromRes(StringRes.vipButtonText),
                        color = Color(0xFFF6E0BB),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.current().label
                    )
                }
            }
        }
    }
}
