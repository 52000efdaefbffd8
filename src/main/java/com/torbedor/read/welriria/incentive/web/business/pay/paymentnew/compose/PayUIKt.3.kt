package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import android.graphics.Typeface
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.cashier.mock.PvRechargeReturnUsrGearUiState
import com.yy.mobile.rollingtextview.RollingTextView
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import com.torbedor.read.welriria.incentive.web.business.utils.getLocalPriceText
import com.torbedor.read.welriria.incentive.web.business.utils.getUsPriceText
import kotlinx.coroutines.delay
import res.DrawableIds
import strategy.CharStrategies
import app.theme.EvaTrack.LocalTrackable
import app.theme.appTypography
import app.theme.themeColors

// Renders one recharge-return gear card: its countdown tag, coin and bonus amounts,
// and the price texts with the rolling price view.
@Composable
private fun RechargeReturnUsrGearItem(item: PvRechargeReturnUsrGearUiState) {
    val trackable = LocalTrackable.current
    val view = LocalCashierScreenOwner.current
    val vm = view.viewModel
    val gear = item.gear

    // The text is remembered per gear and scheme, so a new gear or scheme starts from a freshly
    // computed countdown text instead of the old one.
    var text by remember(
        gear.gearId,
        vm.cashierData?.schemeId,
    ) { mutableStateOf<String?>(vm.getCountDownText(gear)) }
    // Countdown gears refresh their text every second; other gears clear it.
    if (gear.isCountDownType()) LaunchedEffect(
        gear.gearId,
        vm.cashierData?.schemeId,
    ) {
        // This loop only stops when the effect is cancelled, which happens when the keys change or
        // the card leaves composition. The cancel takes effect at the delay call.
        while (true) {
            text = vm.getCountDownText(gear)
            delay(1000)
        }
    } else if (text != null) text = null
    val findPayMethod = gear.findPayMethod(vm.rechargeType2)
    // The card is not drawn at all when no pay method matches this gear for the current recharge
    // type.
    if (findPayMethod == null) return
    // Selection is decided by equality with the view model's current gear.
    val selected = vm.currentGear == gear

    val modifier = Modifier
        .fillMaxWidth()
        .height(68.dp)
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
                    // The gear bonus and the pay method's gift bonus are added together. For
                    // example, 50 + 10 shows "+ 60". A sum of zero or less becomes null, so no
                    // bonus line is shown.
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
                    // Inside this Box, `view` shadows the screen owner of the same name. It is
                    // remembered without keys, so the same view instance lives across
                    // recompositions and price changes.
                    val view = remember {
                        RollingTextView(context).apply {
                            animationDuration = 1000L
                            addCharOrder("0123456789")
                            charStrategy = CharStrategies.defaultStrategy()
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
                    val localPriceText = getLocalPriceText(findPayMethod)
                    // This reruns when the local price text or the selected gear changes, and
                    // hands the new text to the remembered view. Because the view is kept, it
                    // receives each new text rather than being rebuilt.
                    LaunchedEffect(localPriceText, vm.currentGear) {
                        view.setText(localPriceText)
                    }
                    Row(
                        modifier = Modifier.align(Alignment.TopStart),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val usPriceText = getUsPriceText(findPayMethod)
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
                    if (localPriceInfo != null && localPriceInfo.price < localPriceInfo.originalPrice) {
                        // An empty original price text shows nothing, even when the price is
                        // discounted.
                        if (!localPriceInfo.originalPriceText.isNullOrEmpty()) {
                            Text(
                                modifier = Modifier.align(Alignment.BottomEnd),
                                text = localPriceInfo.originalPriceText,
                                color = themeColors().textSecondary,
                                style = appTypography().price.copy(textDirection = TextDirection.Ltr),
                                textDecoration = TextDecoration.LineThrough,
                            )
                        }
                    }
                }
            }
            // The tag is drawn last so it overlays the card's top end. For gears that are not
            // countdown types it receives null.
            CountDownTag(text, Modifier.align(Alignment.TopEnd))
        }
    }
}
