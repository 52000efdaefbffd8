/*
 * Shows a subscription offer in two forms: a full-screen popup with a countdown, a list of gears
 * and a pay button, and a small corner float that can reopen the popup. GuideToufangSubscribeCover
 * is the entry point. It requests gears from PvGuideToufangSubscribeViewModel and collects the pay
 * service's product flow into cashierData. It decides what to show from the view-model flags, a
 * financial-cashier loading state, and validUntil compared with serverClock. Closing the popup
 * turns it into the float while time remains, tapping the float reopens the popup, and the float
 * hides itself when its countdown reaches zero. Changes of isPopupVisible and isFloatShown are
 * passed to the cashier provider's callbacks, and clicks are reported through the view model's
 * report methods.
 */
package com.torbedor.read.welriria.incentive.web.business.compose.player

import android.graphics.Typeface
import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.yy.mobile.rollingtextview.RollingTextView
import com.torbedor.read.welriria.business.resource.component.BlockLoading
import com.torbedor.read.welriria.incentive.api.model.PvGear
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.AutoSizeText
import app.ui.EvaButtons
import ui.clickableDefault
import app.pricing.PriceParser
import app.payment.callback.PaymentCallbacks
import cashier.PvRecharge
import anim.ListenerAdapter
import images.DrawableIds
import icons.CommonIcons
import payment.isFeatureEnabled
import kotlinx.coroutines.delay

/**
 * 功能分析:
 * - 控制弹窗与浮窗展示，并驱动支付
 *
 * UI/逻辑:
 * - 订阅商品列表，支持切档显示
 */
@Composable
fun GuideToufangSubscribeCover(
    key: String,
    visible: Boolean,
    scope: (payment: PaymentCallbacks) -> Unit,
    viewModel: PvGuideToufangSubscribeViewModel = viewModel(key = key + "_GuideToufangSubscribeViewModel"),
) {
    val pvContext = LocalContext.current
    val density = LocalDensity.current
    // The slide offset for the float is 72dp in whole pixels. At density 2.75 that is 198 px, so
    // the float enters from 198 px right of its resting place and leaves by the same distance.
    val businessCardWidth = with(density) {
        72.dp.roundToPx()
    }
    // Both flags use rememberSaveable, so they survive activity recreation. isLoading is shown by
    // the BlockLoading box at the bottom, and every product emission clears it.
    var isLoading by rememberSaveable { mutableStateOf(false) }
    var financialLoading by rememberSaveable { mutableStateOf(false) }
    // Hands the provider to the caller. The effect is keyed on the lambda, so it runs again
    // whenever a different scope instance is passed.
    LaunchedEffect(scope) {
        scope.invoke(viewModel.getCashierProvider())
    }
    LaunchedEffect(viewModel.payService) {
        // Only the first emission fills cashierData and opens the popup, which reports its own
        // show. Later emissions just update the loading flags. A null payService collects nothing,
        // and a new payService instance restarts collection.
        viewModel.payService?.productFlow?.collect {
            if (viewModel.cashierData == null) {
                viewModel.setCashierData(it)
                viewModel.setPopupVisible(true)
            }
            // A financial first gear sets financialLoading while either isFloatVisible or
            // isPopupVisible is false, and showPopup then hides the popup. Any other first gear
            // clears it. The inner checks only write when the value actually changes.
            if (viewModel.getFirstGear()?.cashierType == PvGearCashier.CASHIER_TYPE_FINANCIAL) {
                if (viewModel.isFloatVisible.not() || viewModel.isPopupVisible.not()) {
                    if (financialLoading.not()) {
                        financialLoading = true
                    }
                }
            } else if (financialLoading) {
                financialLoading = false
            }
            isLoading = false
        }
    }
    // Each new key closes both the popup and the float before requesting gears, so a fresh request
    // starts with nothing on screen.
    LaunchedEffect(key) {
        viewModel.setPopupVisible(false)
        viewModel.setFloatShown(false)
        viewModel.requestSubscribeGear()
    }
    // These two effects also run on the first composition, so the provider receives the starting
    // values as well as every later change.
    LaunchedEffect(viewModel.isFloatShown) {
        viewModel.getCashierProvider().onFloatVisibleChanged.invoke(viewModel.isFloatShown)
    }
    LaunchedEffect(viewModel.isPopupVisible) {
        viewModel.getCashierProvider().onPopupVisibleChanged.invoke(viewModel.isPopupVisible)
    }
    // The popup needs both isPopupVisible and no pending financial load. Setting financialLoading
    // hides the popup without touching isPopupVisible.
    val showPopup = viewModel.isPopupVisible && financialLoading.not()
    AnimatedVisibility(
        visible = showPopup,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        GuideToufangSubscribeDialog(viewModel)
    }
    // The float needs three things: the shown flag, the caller's visible, and validUntil strictly
    // ahead of serverClock. If validUntil equals second(), the float stays hidden.
    val showFloat = viewModel.isFloatShown && visible && viewModel.validUntil > PvGuideToufangSubscribeViewModel.serverClock.second()
    AnimatedVisibility(
        visible = showFloat,
        enter = slideInHorizontally(
            initialOffsetX = { businessCardWidth }
        ),
        exit = slideOutHorizontally(
            targetOffsetX = { businessCardWidth }
        ),
    ) {
        GuideToufangSubscribeFloat(viewModel)
    }
    // The loader fills the width and its goBack does nothing, so it offers no way out on its own.
    if (isLoading) {
        Box(modifier = Modifier.fillMaxWidth()) {
            BlockLoading(
                goBack = {},
            )
        }
    }
}

@Composable
private fun GuideToufangSubscribeDialog(pvSubscribeViewModel: PvGuideToufangSubscribeViewModel) {
    val pvContext = LocalContext.current
    // The show report fires when the dialog enters composition with the host resumed, and again
    // each time the host resumes while the dialog is on screen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        pvSubscribeViewModel.reportPopShow()
    }
    // The empty handler consumes back presses, so back neither closes the popup nor reaches the
    // host while the popup is shown.
    BackHandler(onBack = {},)
    // Tapping the mask works like the close icon. It hides the popup, turns on the float only if
    // validUntil is still ahead of serverClock, and reports "关闭".
    Box(
        modifier = Modifier.Companion
            .fillMaxSize()
            .background(ThemeColors.current().mask())
            .clickableDefault(
                onClick = {
                    pvSubscribeViewModel.setPopupVisible(false)
                    if (pvSubscribeViewModel.validUntil > PvGuideToufangSubscribeViewModel.serverClock.second()) {
                        pvSubscribeViewModel.setFloatShown(true)
                    }
                    pvSubscribeViewModel.reportClickWindowContent("关闭")
                }
            )
            .padding(horizontal = 44.dp)
    ) {
        Box(
            modifier = Modifier.Companion
                .align(Alignment.Companion.Center)
                .fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.Companion.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Companion.CenterHorizontally
            ) {
                // The header height follows its width at 5.44:1, so a 272dp-wide header is 50dp
                // tall.
                Image(
                    modifier = Modifier.Companion
                        .aspectRatio(5.44f),
                    painter = painterResource(id = DrawableIds.dialogTop),
                    contentDescription = null,
                )
                Column(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .background(
                            color = Color(0xFFFEFAE8),
                            shape = RoundedCornerShape(16.dp)
                        )
                        // 拦截点击，避免关闭弹窗
                        .clickableDefault {

                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Companion.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier.Companion.fillMaxWidth()
                    ) {
                        Image(
                            modifier = Modifier.Companion
                                .fillMaxWidth()
                                .aspectRatio(2.542056f),
                            painter = painterResource(id = DrawableIds.titleBackground),
                            contentDescription = null,
                        )
                        Column(
                            modifier = Modifier.Companion
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Companion.CenterHorizontally
                        ) {
                            // The title is drawn with a horizontal gradient brush. minSize 1.sp is
                            // the lower size limit handed to AutoSizeText.
                            AutoSizeText(
                                text = stringResource(id = StringRes2.subscribeTitle),
                                modifier = Modifier.Companion
                                    .padding(start = 20.dp, end = 20.dp, top = 31.dp),
                                style = AppTypography2.current().title().copy(
                                    brush = Brush.horizontalGradient(
                                        colors = listOf(
                                            Color(0xFF6A3C1D),
                                            Color(0xFFDC6A1D)
                                        )
                                    )
                                ),
                                minSize = 1.sp,
                                textAlign = TextAlign.Companion.Center,
                            )
                            Spacer(modifier = Modifier.Companion.height(8.dp))
                            // Both this countdown and the float's countdown read the same
                            // validUntil, so they reach zero together.
                            TimerDown(pvSubscribeViewModel.validUntil)
                        }
                    }
                    Box(
                        modifier = Modifier.Companion.fillMaxWidth()
                    ) {
                        // VIP图片
                        Image(
                            modifier = Modifier.Companion
                                .fillMaxWidth()
                                .aspectRatio(2.4285715f),
                            painter = painterResource(id = DrawableIds.vipBackground),
                            contentDescription = null,
                        )
                        // VIP权益
                        VipBenefits(pvSubscribeViewModel.cashierExtra)
                    }
                    // 选档
                    val pvGears = pvSubscribeViewModel.cashierData?.rechargeList
                    // A null rechargeList leaves out only the gear rows. The spacer and the pay
                    // button are still shown.
                    if (pvGears != null) {
                        // This width fraction matches the VipBenefits column, so the gear rows
                        // line up under the benefit lines.
                        Column(
                            modifier = Modifier.Companion
                                .fillMaxWidth(0.7941176f),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Companion.Start,
                        ) {
                            pvGears.forEach {
                                // Selection compares rechargeType with selectedIndex, so
                                // selectedIndex holds a rechargeType value, not a list position.
                                // getFirstGear is read before setSelectedIndex, so
                                // reportSwitchPayment receives what it returned before the switch.
                                // setFloatVisible(false) also cancels the auto-close countdown
                                // below.
                                RechargeItem(
                                    selected = it.rechargeType == pvSubscribeViewModel.selectedIndex,
                                    item = it,
                                    pvOnClick = {
                                        val parentGear = pvSubscribeViewModel.getFirstGear()
                                        pvSubscribeViewModel.setSelectedIndex(it.rechargeType)
                                        pvSubscribeViewModel.setFloatVisible(false)
                                        pvSubscribeViewModel.reportSwitchPayment(parentGear)
                                    }
                                )
                            }
                        }

                    }
                    Spacer(modifier = Modifier.Companion.height(16.dp))
                    // Pressing pay clears isFloatVisible, which stops the close countdown. It then
                    // starts payment only when the context is a FragmentActivity. The click is
                    // reported in either case.
                    EvaButtons(
                        onClick = {
                            pvSubscribeViewModel.setFloatVisible(false)
                            val activity = pvContext as? FragmentActivity
                            if (activity != null) {
                                pvSubscribeViewModel.pay(activity)
                            }
                            pvSubscribeViewModel.reportClickWindowContent("支付")
                        },
                        modifier = Modifier.Companion
                            .padding(horizontal = 16.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color(0xFFF7DCAD),
                                        Color(0xFFE8BC78),
                                    )
                                ),
                                shape = RoundedCornerShape(24.dp)
                            ),
                    ) {
                        // The button shows no price text while getFirstGear returns null.
                        pvSubscribeViewModel.getFirstGear()?.let { BtnRechargeText(it) }
                    }
                    Spacer(modifier = Modifier.Companion.height(20.dp))
                }
                Spacer(modifier = Modifier.Companion.height(16.dp))

                // The five-second auto-close runs only while isFloatVisible is true. Choosing a
                // gear or pressing pay clears it and stops the countdown.
                val restoreVisible = pvSubscribeViewModel.isFloatVisible

                // byUser is true for a tap and false when the countdown runs out. The report label
                // is set from it, and the popup then turns into the float the same way a mask tap
                // does.
                CloseIconWithTimer(restoreVisible) { byUser ->
                    pvSubscribeViewModel.setPopupVisible(false)
                    if (pvSubscribeViewModel.validUntil > PvGuideToufangSubscribeViewModel.serverClock.second()) {
                        pvSubscribeViewModel.setFloatShown(true)
                    }
                    pvSubscribeViewModel.reportClickWindowContent(if (byUser) "关闭" else "自动关闭")
                }
            }
            // The badge is placed after the Column in the same Box, so it is drawn over the top of
            // the header at a fixed 80×75dp.
            Image(
                modifier = Modifier.Companion
                    .size(80.dp, 75.dp)
                    .align(Alignment.Companion.TopCenter),
                painter = painterResource(id = DrawableIds.dialogBadge),
                contentDescription = null,
            )
        }

    }
}

@Composable
private fun GuideToufangSubscribeFloat(pvSubscribeViewModel: PvGuideToufangSubscribeViewModel) {
    // The float's show report is sent on entering composition while resumed, and on each later
    // resume.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        pvSubscribeViewModel.reportFloatShow()
    }
    // 定时刷新
    var timerText by remember { mutableStateOf(joinRemainingParts(pvSubscribeViewModel.validUntil)) }
    // The loop restarts whenever validUntil changes. It recomputes the text once per second.
    LaunchedEffect(pvSubscribeViewModel.validUntil) {
        while (true) {
            timerText = joinRemainingParts(pvSubscribeViewModel.validUntil)
            // joinRemainingParts returns "00:00:00" whenever less than a second remains, including
            // times already past. That ends the loop and removes the float.
            if (timerText == "00:00:00") {
                pvSubscribeViewModel.setFloatShown(false)
                break
            }
            delay(1000L)
        }
    }
    // The column sits in the top-end corner, 100dp below the status bar inset and 16dp from the
    // right edge.
    Box(modifier = Modifier.Companion
        .fillMaxWidth()
        .statusBarsPadding()) {
        Column(
            modifier = Modifier.Companion
                .align(Alignment.Companion.TopEnd)
                .padding(
                    top = 100.dp,
                    end = 16.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Companion.End,
        ) {
            // 关闭浮窗
            Icon(
                painter = painterResource(id = CommonIcons.close),
                contentDescription = null,
                modifier = Modifier.Companion
                    .clickableDefault {
                        // Closing the float also reports 0L through onUserReportCashInfo and calls
                        // serverClock.reset(true) before the click is reported.
                        pvSubscribeViewModel.setFloatShown(false)
                        pvSubscribeViewModel.getCashierProvider().onUserReportCashInfo.invoke(0L)
                        PvGuideToufangSubscribeViewModel.serverClock.reset(true)
                        pvSubscribeViewModel.reportClickFloatContent("关闭")
                    },
                tint = Color.Companion.Unspecified,
            )
            // 打开弹窗
            Box(
                modifier = Modifier.Companion
                    .size(56.dp)
                    .clickableDefault {
                        // Opening the popup clears isFloatVisible first, so the reopened popup
                        // starts with no auto-close countdown.
                        pvSubscribeViewModel.setFloatShown(false)
                        pvSubscribeViewModel.setFloatVisible(false)
                        pvSubscribeViewModel.setPopupVisible(true)
                        pvSubscribeViewModel.reportClickFloatContent("打开")
                    }
            ) {
                Icon(
                    modifier = Modifier.Companion.fillMaxSize(),
                    painter = painterResource(id = DrawableIds.floatEntry),
                    contentDescription = null,
                    tint = Color.Companion.Unspecified,
                )
                // 倒计时
                Box(
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.BottomCenter)
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFFF3254),
                                    Color(0xFFFF6C19),
                                )
                            ),
                            shape = RoundedCornerShape(9.dp)
                        )
                        .padding(vertical = 3.dp)
                        .fillMaxWidth()
                ) {
                    // The float's countdown is a single joined string, while the popup's TimerDown
                    // draws each part in its own box.
                    Text(
                        modifier = Modifier.Companion
                            .align(Alignment.Companion.Center),
                        text = timerText,
                        color = ThemeColors.current().floatText(),
                        textAlign = TextAlign.Companion.Center,
                        style = AppTypography2.current().floatTimer(),
                    )
                }
            }
        }
    }
}

/**
 * 倒计时
 */
@Composable
private fun TimerDown(validUntil: Long) {
    // time always holds exactly three parts (hours, minutes, seconds), starting from the value
    // computed at first composition.
    var time by remember { mutableStateOf(computeRemainingParts(validUntil)) }
    LaunchedEffect(validUntil) {
        while (true) {
            time = computeRemainingParts(validUntil)
            // The loop stops once all three parts are zero, so an expired offer keeps showing
            // 00:00:00 without polling again.
            if (time.all { it == 0 }) break
            delay(1000L)
        }
    }
    Row(
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        time.forEachIndexed { index, unit ->
            Box(
                modifier = Modifier.Companion
                    .size(20.dp)
                    .background(Color(0x26D95C07), RoundedCornerShape(2.dp))
            ) {
                Text(
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.Center),
                    text = unit.toString().padStart(2, '0'),
                    color = Color(0xFFD95C07),
                    textAlign = TextAlign.Companion.Center,
                    style = AppTypography2.current().timerDigit(),
                )
            }
            // Colons follow only the first two parts, giving hh:mm:ss. Each part is padded to two
            // digits, but 100 hours or more still shows three.
            if (index < 2) {
                Text(
                    modifier = Modifier.Companion
                        .defaultMinSize(minWidth = 10.dp),
                    text = ":",
                    color = Color(0xFFD95C07),
                    textAlign = TextAlign.Companion.Center,
                    style = AppTypography2.current().caption(),
                )
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun RechargeItem(
    selected: Boolean,
    item: PvRecharge,
    pvOnClick: () -> Unit
) {
    Row(
        modifier = Modifier.Companion
            .clickableDefault(onClick = pvOnClick),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A selected row keeps the drawable's own colors through the Unspecified tint. An
        // unselected row is tinted with the theme's unchecked color.
        Icon(
            modifier = Modifier.Companion.size(16.dp),
            painter = if (selected) {
                painterResource(id = DrawableIds.radioChecked)
            } else {
                painterResource(id = DrawableIds.radioUnchecked)
            },
            contentDescription = null,
            tint = if (selected) {
                Color.Companion.Unspecified
            } else {
                ThemeColors.current().unchecked()
            }
        )
        // The gear image is 20dp tall and takes the row width left after the radio icon and the
        // tag. A rechargeType of 36 gets its own placeholder while loading, and every other type
        // shares the default one.
        GlideImage(
            modifier = Modifier.Companion
                .height(20.dp)
                .weight(1f),
            alignment = Alignment.Companion.CenterStart,
            contentScale = ContentScale.Companion.FillHeight,
            model = item.imgUrl,
            contentDescription = null,
            placeholder = placeholder(
                resourceId = if (item.rechargeType == 36) {
                    DrawableIds.placeholderType36
                } else {
                    DrawableIds.placeholderDefault
                }
            ),
        )
        // The tag appears only for a non-blank value and gets a leading minus. For example, "2.00"
        // becomes "-2.00", while a null, empty or all-space value hides the tag.
        val selectedGearDifferential = item.selectedGearDifferential?.takeIf { it.isNotBlank() }
        if (selectedGearDifferential != null) {
            Box(
                modifier = Modifier.Companion
                    .background(
                        Color(0x1AFF1C4A),
                        RoundedCornerShape(4.dp)
                    )
                    .padding(
                        horizontal = 4.dp, vertical = 2.dp
                    )
            ) {
                Text(
                    text = "-${selectedGearDifferential}",
                    color = Color(0xFFFF1C4A),
                    style = AppTypography2.current().tag()
                )
            }
        }
    }
}

@Composable
private fun BoxScope.VipBenefits(bonus: String?) {
    // The benefits are laid over the top of the VIP image: a header line, then two rows of two
    // items each.
    Column(
        modifier = Modifier.Companion
            .padding(top = 12.dp)
            .fillMaxWidth(0.7941176f)
            .align(Alignment.Companion.TopCenter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Companion.Start,
    ) {
        Row(
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(
                modifier = Modifier.Companion.size(16.dp),
                painter = painterResource(id = DrawableIds.vipBenefitsIcon),
                contentDescription = null,
                tint = Color.Companion.Unspecified,
            )
            // A null or empty bonus shows only the label. A bonus of "7" shows "7 " followed by
            // the label.
            Text(
                text =
                    if (bonus.isNullOrEmpty()) {
                        stringResource(id = StringRes2.vipBenefits)
                    } else {
                        bonus + " " + stringResource(id = StringRes2.vipBenefits)
                    },
                color = Color(0xFF6A3C1D),
                style = AppTypography2.current().benefitsLabel(),
            )
        }
        Spacer(modifier = Modifier.Companion.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Companion.Top,
        ) {
            // Each item takes weight 1f, so the two items in a row split its width equally.
            VipBenefitsItem(DrawableRes2.benefitTopStartIcon, StringRes2.benefitTopStart)
            VipBenefitsItem(DrawableRes2.benefitTopEndIcon, StringRes2.benefitTopEnd)
        }
        Spacer(modifier = Modifier.Companion.height(4.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Companion.Top
        ) {
            VipBenefitsItem(DrawableRes2.benefitBottomStartIcon, StringRes2.benefitBottomStart)
            // Only the bottom-right benefit depends on isFeatureEnabled, which picks between two
            // icon-and-text pairs.
            if (isFeatureEnabled()) {
                VipBenefitsItem(DrawableRes2.benefitBottomEndFeatureIcon, StringRes2.benefitBottomEndFeature)
            } else {
                VipBenefitsItem(DrawableRes2.benefitBottomEndIcon, StringRes2.benefitBottomEnd)
            }
        }
    }
}

/**
 * Shows one benefit as a 14dp tinted icon and a text that fills the rest of its half of the row.
 * Its weight 1f means it must sit inside a Row.
 */
@Composable
private fun RowScope.VipBenefitsItem(@DrawableRes icon: Int, @StringRes desc: Int) {
    Row(
        modifier = Modifier.Companion
            .weight(1f),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(
            modifier = Modifier.Companion.size(14.dp),
            painter = painterResource(id = icon),
            contentDescription = null,
            tint = Color(0xFF7D5134),
        )
        // The text takes weight 1f inside the item, so it gets the width left after the 14dp icon
        // and the 4dp gap.
        AutoSizeText(
            text = stringResource(id = desc),
            modifier = Modifier.Companion
                .weight(1f),
            style = AppTypography2.current().caption(),
            minSize = 1.sp,
            color = Color(0xFF7D5134),
        )
    }
}

/**
 * Draws a close icon with a ring around it. While isVisible is true, a white arc winds down over
 * five seconds and then calls pvOnTimeout(false). A tap calls pvOnTimeout(true).
 */
@Composable
private fun CloseIconWithTimer(
    isVisible: Boolean,
    pvOnTimeout: (Boolean) -> Unit,
) {
    // The Animatable is remembered only inside the true branch. When isVisible turns false, it
    // leaves composition, and a later true creates a fresh one at 1f, so the countdown restarts in
    // full.
    val progress = if (isVisible) remember { Animatable(1f) } else null

    LaunchedEffect(progress) {
        if (progress == null) return@LaunchedEffect
        // LaunchedEffect is keyed on progress, so switching to null cancels this animation before
        // it can time out.
        progress.animateTo(0f, animationSpec = tween(5000, easing = LinearEasing))
        if (isVisible) {
            pvOnTimeout.invoke(false)
        }
    }

    val color = ThemeColors.current().closeIcon()
    val strokeWidth = 1.67.dp

    val painter = painterResource(id = DrawableRes2.close)
    // The click handler is rebuilt only when a different pvOnTimeout instance arrives.
    val pvOnClick = remember(pvOnTimeout) {
        {
            pvOnTimeout.invoke(true)
        }
    }
    Box(modifier = Modifier.Companion.size(24.dp)) {
        Icon(
            modifier = Modifier.Companion
                .clickableDefault(onClick = pvOnClick),
            painter = painter,
            contentDescription = null,
            tint = color,
        )
        // The canvas is inset 3dp inside the 24dp box. It first draws a full ring in the icon
        // color, then draws the remaining progress in white over it.
        Canvas(modifier = Modifier.Companion
            .padding(3.dp)
            .fillMaxSize()) {
            drawArc(
                color = color,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                style = Stroke(width = strokeWidth.toPx())
            )
            // The white arc always ends at the top. At value 1 it starts at -90° and covers the
            // full circle. At 0.25 it starts at 180° and sweeps 90°, covering the quarter from the
            // left side up to the top. At 0 it sweeps nothing.
            progress?.value?.let {
                drawArc(
                    color = Color.Companion.White,
                    startAngle = -90f + 360f * (1f - it),
                    sweepAngle = 360f * it,
                    useCenter = false,
                    style = Stroke(width = strokeWidth.toPx())
                )
            }
        }
    }
}

/**
 * Shows the first gear's price as a plain currency prefix followed by a RollingTextView holding
 * the formatted amount.
 */
@Composable
private fun BtnRechargeText(gear: PvGear) {
    val varContext = LocalContext.current
    // The view is created once per composition of this function and reused, so later setText calls
    // change the existing view instead of replacing it.
    val varRtv = remember {
        RollingTextView(varContext).apply {
            animationDuration = 1000L
            // The character orders cover digits, separators and the letters k, m and b, which are
            // the characters the formatted price is expected to contain.
            addCharOrder("0123456789")
            addCharOrder(arrayOf('.', ',', ' '))
            addCharOrder("kmb")
            animationInterpolator = ListenerAdapter.interpolator()
            textColor = Color(0xFF6A3C1D).toArgb()
            textSize = 16f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }
    // The text is set again only when a different gear instance arrives, using the amount
    // formatted by PriceParser with its current format.
    LaunchedEffect(gear) {
        varRtv.setText(PriceParser.formatPrice(
            gear.showPriceForLocal,
            PriceParser.getPriceFormat()
        ))
    }
    // A null symbol becomes "". An approximate price gets a "≈" in front, so "$" becomes "≈$" when
    // showPriceForLocalIsAccurate is false.
    val varPrice = (gear.showPriceForLocalSymbol ?: "").let { symbol ->
        val prefix = if (gear.showPriceForLocalIsAccurate) { "" } else { "≈" }
        "$prefix$symbol"
    }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val varLabel = varPrice
        Text(
            text = varLabel,
            color = Color(0xFF6A3C1D),
            style = AppTypography2.current().priceSymbol()
        )
        // The factory returns the remembered view, so the same RollingTextView instance is the one
        // placed in the layout.
        AndroidView(
            factory = { varRtv },
            modifier = Modifier.padding(bottom = 2.dp)
        )
    }
}

/**
 * Splits the time left until `until` into hours, minutes and seconds, using serverClock as the
 * current time. Any result below one second gives three zeros.
 */
private fun computeRemainingParts(until: Long): IntArray {
    // The difference is divided by 1000, so until and second() are treated as milliseconds. For
    // example, 3,725,000 gives 3725 seconds.
    val total = (until - PvGuideToufangSubscribeViewModel.serverClock.second()).toInt() / 1000
    // Continuing that example, 3725 gives h = 1, m = 125 / 60 = 2 and s = 5, so the result is [1,
    // 2, 5]. A difference of 999 or less, or a negative one, yields a total of 0 or less and
    // returns zeros.
    return if (total > 0) {
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        intArrayOf(h, m, s)
    } else {
        intArrayOf(0, 0, 0)
    }
}

/**
 * Joins the three parts with colons, each padded to two digits. [1, 2, 5] becomes "01:02:05", and
 * an expired time becomes "00:00:00", which is the value the float loop tests for.
 */
private fun joinRemainingParts(until: Long): String =
    computeRemainingParts(until).joinToString(":") { it.toString().padStart(2, '0') }
