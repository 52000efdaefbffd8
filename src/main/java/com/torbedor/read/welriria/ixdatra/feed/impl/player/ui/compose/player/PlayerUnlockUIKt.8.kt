package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import common.getStringFromRes
import app.incentive.PayProviderRouter
import resources.R
import textutil.replaceAllPairs
import app.theme.AppTypography2
import theme.DrawableRes2
import app.theme.StringRes2
import uikit.clickableDefault
import app.unlock.LordeRexFeeTemplateUI

/**
 * VIP subscription card for the unlock UI. It shows the first pay way of iconGear and starts
 * checkout on click or after a third-party payment confirmation.
 */
@Composable
private fun SubscribeVipCard(
    composeView: View,
    model: PvLordeRexPlayerViewModel,
    feeUI: LordeRexFeeTemplateUI,
    iconGear: PvCheckoutGear,
    mIsBtnClickable: MutableState<Boolean>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The remembered lambda is rebuilt only when model or feeUI change. Both the pay callback and
    // the click handler therefore get the same instance across recompositions.
    val lambda = remember<(PvCheckoutGear, PvCheckoutGearPayMethod, FragmentActivity) -> Unit>(model, feeUI) {
        { gear, payWay, activity -> checkoutVipGear(model, feeUI, gear, payWay, activity) }
    }
    // 处理第三方支付流程
    LaunchedEffect(model.thirdPayConfirmData) {
        // The effect re-runs whenever thirdPayConfirmData changes and does nothing while it is
        // null. If the context is not a FragmentActivity, it returns before clearPendingUnlock.
        // Otherwise that call happens before the provider lookup, so it still runs when no pay
        // provider is registered.
        val confirmData = model.thirdPayConfirmData ?: return@LaunchedEffect
        val activity = context as? FragmentActivity ?: return@LaunchedEffect
        model.clearPendingUnlock()
        val payProvider = PayProviderRouter.payProviderHolder.get() ?: return@LaunchedEffect
        // The callback ignores its argument. A confirmData without payWay ends the flow silently,
        // without calling checkoutVipGear.
        payProvider.startPay(activity.supportFragmentManager, confirmData, { _ ->
            val payWay = confirmData.payWay ?: return@startPay
            lambda(confirmData.gear, payWay, activity)
        })
    }
    // Only the first pay way is shown. A null or empty payWays leaves price, originPrice and
    // cycleDesc all "".
    val iconWayMethod = iconGear.payWays?.firstOrNull()
    val iconWayLocal = iconWayMethod?.localPriceInfo
    // A discount shows only when local price info exists, its origin and real strings differ, and
    // userDiscount is 1. US price info alone never turns it on.
    val showDiscount =
        (iconWayLocal != null && iconWayLocal.originFormatStr != iconWayLocal.realFormatStr) &&
                (iconWayMethod?.userDiscount == 1)
    // Each branch falls back from local to US price to "". Example: local origin "4.99", real
    // "2.99", userDiscount 1 gives price "2.99" and originPrice "4.99". Without the discount,
    // price is "4.99".
    val price = if (showDiscount) iconWayMethod?.localPriceInfo?.realFormatStr
        ?: iconWayMethod?.usPriceInfo?.realFormatStr ?: "" else iconWayMethod?.localPriceInfo?.originFormatStr
        ?: iconWayMethod?.usPriceInfo?.originFormatStr ?: ""
    // Empty when there is no discount, which hides the struck-through price below.
    val originPrice =
        if (showDiscount) iconWayMethod?.localPriceInfo?.originFormatStr ?: iconWayMethod?.usPriceInfo?.originFormatStr
            ?: "" else ""
    // Only baseCycle values 2, 3 and 4 have their own titles. Any other value, including null,
    // uses the default title.
    val title = when (iconGear.baseCycle) {
        2 -> StringRes2.vip_title_cycle_2
        3 -> StringRes2.vip_title_cycle_3
        4 -> StringRes2.vip_title_cycle_4
        else -> StringRes2.vip_title_default
    }.getStringFromRes()
    // The text is built only for a discounted gear, with {dis_price} and {source_price} filled
    // from the local prices. Any exception during formatting yields "", so the card falls back to
    // the benefit hints.
    val cycleDesc = if (showDiscount && iconWayLocal != null) {
        runCatching {
            iconWayMethod?.cycleDesc?.replaceAllPairs(
                "{dis_price}" to iconWayLocal.realFormatStr.formatTemplatePrice(),
                "{source_price}" to iconWayLocal.originFormatStr.formatTemplatePrice()
            ) ?: ""
        }.getOrDefault("")
    } else ""
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Padding comes before clip, background and clickable, so the 40dp side margin lies
        // outside both the rounded card and its touch area. The gradient is translucent, so the
        // opaque dark color must be drawn under it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0A0A0A))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x8CF5C157), Color(0x8C795722)
                        )
                    )
                )
                .clickableDefault {
                    onSubscribeVipCardClick(
                        model,
                        composeView,
                        feeUI,
                        context,
                        iconGear,
                        scope,
                        mIsBtnClickable,
                        lambda
                    )
                }
        ) {
            // matchParentSize makes the image follow the size of the content column instead of
            // setting the Box size itself.
            Image(
                painter = painterResource(R.drawable.vip_card_bg),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                alignment = Alignment.TopEnd,
                contentScale = CardBackgroundScale.instance
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the text column take the width the action button leaves.
                    // Long titles and prices ellipsize instead of pushing the button off the card.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.player_unlock_vip),
                                contentDescription = null,
                                tint = Color.Unspecified,
                                modifier = Modifier.size(18.dp)
                            )
                            Text(
                                text = title,
                                color = Color(0xFFFFE9BF),
                                style = AppTypography2.current().headline().copy(lineHeight = 19.sp),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        Column(
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(
                                text = stringResource(StringRes2.vip_card_subtitle),
                                color = Color(0xFFFFE9BF),
                                style = AppTypography2.current().body().copy(lineHeight = 14.sp),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Ltr keeps price strings in their own order under right-to-left
                                // locales. Baseline alignment lines up this headline text with the
                                // smaller struck-through caption.
                                Text(
                                    text = price,
                                    modifier = Modifier.alignByBaseline(),
                                    color = Color(0xFFFFE9BF),
                                    style = AppTypography2.current().headline().copy(
                                        lineHeight = 19.sp,
                                        textDirection = TextDirection.Ltr
                                    ),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                // The struck-through original price needs both strings. If the
                                // cycle text fails to build, a discounted gear shows only its real
                                // price.
                                if (originPrice.isNotEmpty() && cycleDesc.isNotEmpty()) {
                                    Text(
                                        text = originPrice,
                                        modifier = Modifier.alignByBaseline(),
                                        color = Color(0xBFFFE9BF),
                                        style = AppTypography2.current().caption().copy(
                                            textDecoration = TextDecoration.LineThrough,
                                            textDirection = TextDirection.Ltr
                                        ),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                    Box(
                        modifier = Modifier
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFD2ED9E), Color(0xFFFFBB5F)
                                    )
                                ),
                                RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The minimum width keeps the button from shrinking to a sliver when the
                        // action label is short.
                        Text(
                            text = stringResource(StringRes2.vip_card_action),
                            color = Color(0xFF000000),
                            style = AppTypography2.current().label(),
                            modifier = Modifier.widthIn(min = 46.dp),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // A non-empty cycle text takes the place of the benefit hints. It may wrap to two
                // lines where the hints use one.
                if (cycleDesc.isNotEmpty()) {
                    Text(
                        text = cycleDesc,
                        color = Color(0xBFFFE9BF),
                        style = AppTypography2.current().caption(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    // Without a cycle description the benefit hints are shown instead
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(DrawableRes2.vip_benefit_icon),
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = Color.Unspecified
                            )
                            Text(
                                text = stringResource(StringRes2.vip_benefit_first_text),
                                color = Color(0xFFFFE4BD),
                                style = AppTypography2.current().caption(),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(DrawableRes2.video_unlock_show),
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = Color.Unspecified
                            )
                            Text(
                                text = stringResource(StringRes2.vip_benefit_second_text),
                                color = Color(0xFFFFE4BD),
                                style = AppTypography2.current().caption(),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}
