/*
 * Renders a full-screen payment cashier in Compose, driven by a PvCashierViewModel taken from
 * LocalCashierScreenOwner. On first composition it requests cashier data, then shows a loading
 * view, a retryable error or the new cashier layout, depending on the cached data and the view
 * model's load state. The new layout stacks a title bar, a height-capped content list, the current
 * gear's payment methods and a pay button, and it reports clicks through LocalTrackable. System
 * back presses and the title bar's back button both go through one BackHandler, which asks the
 * view model first.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.paging.LoadState
import app.cashier.mock.CheckoutGearProvider
import com.torbedor.read.welriria.business.resource.component.BlockLoading
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearPayloadJson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import pay.options.PvPayPageOptions
import pay.options.PvPayPageOptions.Companion.fullCashierRetainPosition
import app.theme.EvaTrack.LocalTrackable
import theme.R
import app.theme.appTypography
import app.theme.themeColors
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.ui.clickableWithDebounce

/**
 * 页面全屏入口：管理状态、外层容器和整体布局。
 *
 * @param options 支付页配置项。
 */
@Composable
fun FullCashierScreen(options: PvPayPageOptions) {
    // The owner from LocalCashierScreenOwner supplies the view model, the click event name, the
    // extras and dismissal, so this screen works only inside a provider of that local.
    val tracker = LocalTrackable.current
    val cashierOwner = LocalCashierScreenOwner.current
    val viewModel: PvCashierViewModel = cashierOwner.viewModel

    // 首次进入页面时触发一次接口请求。
    LaunchedEffect(Unit) {
        viewModel.requestCashierData(options)
    }

    // 不支持的收银台类型直接关闭页面。
    LaunchedEffect(viewModel.getCashierData()) {
        if (viewModel.getCashierData()?.isOldCashier == true) {
            cashierOwner.dismiss()
        }
    }

    // 支付管理器变化时初始化支付能力。
    LaunchedEffect(viewModel.payManager) {
        viewModel.initBillingPurchaseResultCollect(options, cashierOwner)
    }

    // Saves the countdown each time the page stops, so a running countdown can be restored after
    // the app returns to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        viewModel.saveCountDownState()
    }

    // This callback consumes every back press, including those sent by the title bar's dispatcher
    // call. When tryHandleBackPress returns false, the press is logged as a close with the scheme
    // id, or the close literal if it is null, and with the current gear id.
    BackHandler {
        val handled = viewModel.tryHandleBackPress(options, options.fullCashierRetainPosition)
        if (!handled) {
            cashierOwner.setHasInteraction(false)
            tracker.trackWithFlags(
                cashierOwner.getClickTrackEvent(),
                JSONObject().apply {
                    putIfAbsent("position", "关闭")
                    putIfAbsent("content", viewModel.getSchemeId() ?: "关闭")
                    putIfAbsent("gear_id", viewModel.getCurrentGear()?.gearId)
                }
            )
        }
        // The scheme id is cleared after every back press, whether or not the view model handled
        // it.
        viewModel.setSchemeId(null)
    }

    val loadState by viewModel.load.collectAsState()

    // The full-screen spinner appears only for the first load. Once data is cached, later reloads
    // keep the existing content visible instead.
    if (viewModel.getCashierData() == null && loadState == LoadState.Loading) {
        Box(modifier = Modifier.fillMaxSize()) {
            BlockLoading {}
        }
    } else {
        Box(modifier = Modifier.fillMaxSize()) {
            when {
                // A failed load with no cached data shows a retry that repeats the initial
                // request. If there is no data and the state is neither Loading nor Error, the box
                // stays empty.
                viewModel.getCashierData() == null && loadState is LoadState.Error -> {
                    StateError(
                        containerColor = Color.Unspecified,
                        onClick = {
                            viewModel.requestCashierData(options)
                        }
                    )
                }

                viewModel.getCashierData() != null -> {
                    val data = viewModel.getCashierData()!!
                    when {
                        // 新版收银台 UI。
                        data.isNewCashier -> {
                            EnterCashierPageEffect()
                            FullBackgroundImage()
                            val screenHeight = LocalConfiguration.current.screenHeightDp.dp
                            val topBarHeight = 50.dp
                            val payBarContentHeight = 84.dp
                            val navigationBarsPadding = 116.dp
                            // Example with an 800dp screen: available = 800 - 50 - 116 - 84 =
                            // 550dp, collapseTarget = 526dp, collapseMax = min(336, 526) = 336dp,
                            // expandMax = min(432, 526) = 432dp.
                            val availableContentHeight = screenHeight - topBarHeight - navigationBarsPadding - payBarContentHeight
                            val promoBannerHeight = 24.dp
                            val collapseTargetHeight = availableContentHeight - promoBannerHeight
                            val collapseMaxHeight = minOf(screenHeight * 0.42f, collapseTargetHeight)
                            val expandTargetHeight = screenHeight * 0.54f
                            val expandMaxHeight = minOf(expandTargetHeight, collapseTargetHeight)
                            val singleRowGridHeight = 150.dp
                            // Only CheckoutGearProvider items count, two per row. Five gears give
                            // 3 rows, so 264dp: 150 + 264 + 116 = 530, which is not below 526, so
                            // initialCollapsed is false. Four gears give 176dp, so 442 < 526 and
                            // it is true.
                            val rowCount = viewModel.retainItems.filterIsInstance<CheckoutGearProvider>().chunked(2).size
                            val estimatedGearGridHeight = 88.dp * rowCount
                            val initialCollapsed = singleRowGridHeight + estimatedGearGridHeight + navigationBarsPadding < collapseTargetHeight
                            // The flag is reset whenever the scheme or the computed starting value
                            // changes. Otherwise the layout callback below can overwrite it.
                            var isGiftGearCollapse by remember(data.schemeId, initialCollapsed) {
                                mutableStateOf(initialCollapsed)
                            }
                            val coroutineScope = rememberCoroutineScope()
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                val context = LocalContext.current
                                val activity = context as? FragmentActivity
                                // Taking the remaining weight keeps the payment methods and pay
                                // button pinned at the bottom while the list area shrinks.
                                Box(modifier = Modifier.weight(1f)) {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .statusBarsPadding(),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // 统一处理返回按钮行为，优先复用挽留逻辑。
                                        val dispatcher = LocalOnBackPressedDispatcherOwner.current

                                        // With isVipBenefits set, the title chooses between two
                                        // renewal strings by whether wallet vipStatus equals 2.
                                        // Otherwise it uses the benefit-pack title.
                                        PvCommonTitleBar(
                                            title = if (options.isVipBenefits) {
                                                if (data.wallet?.vipStatus == 2) {
                                                    stringResource(R.string.auto_renew_open)
                                                } else {
                                                    stringResource(R.string.auto_renew_open_2)
                                                }
                                            } else {
                                                stringResource(R.string.pay_benefit_pack_cashier)
                                            },
                                            onBackClick = {
                                                dispatcher?.onBackPressedDispatcher?.onBackPressed()
                                            }
                                        )

                                        Box(modifier = Modifier.weight(1f).padding(top = 8.dp)) {
                                            // When the flag is true the list may scroll and is
                                            // capped at expandMaxHeight. When it is false,
                                            // scrolling is disabled and the cap is
                                            // collapseMaxHeight.
                                            CashierContent(
                                                list = viewModel.retainItems,
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .heightIn(
                                                        max = if (isGiftGearCollapse) expandMaxHeight else collapseMaxHeight
                                                    ),
                                                enableScroll = isGiftGearCollapse,
                                                onRvLayoutDoneCallback = { targetCollapsed, gridState ->
                                                    isGiftGearCollapse = targetCollapsed
                                                    val lastGiftIndex = viewModel.retainItems.size

                                                    coroutineScope.launch {
                                                        // Waits for the new height cap to be laid out before
                                                        // reading layoutInfo. The wait is longer when
                                                        // switching to the collapsed state.
                                                        delay(if (targetCollapsed) 220L else 140L)

                                                        var lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.firstOrNull {
                                                            it.index == lastGiftIndex
                                                        }

                                                        // If the target item is off screen, the grid first
                                                        // animates to it. It then waits briefly so
                                                        // visibleItemsInfo reflects the new position before
                                                        // the item is looked up again.
                                                        if (lastVisibleItem == null) {
                                                            gridState.animateScrollToItem(lastGiftIndex)
                                                            delay(80L)
                                                            lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.firstOrNull {
                                                                it.index == lastGiftIndex
                                                            }
                                                        }

                                                        val listHeight = gridState.layoutInfo.viewportEndOffset
                                                        val itemBottom = lastVisibleItem?.let { it.offset.y + it.size.height }

                                                        if (itemBottom != null) {
                                                            // Keeps the item's bottom 56 pixels above the
                                                            // viewport end. Example: viewport end 1000, item top
                                                            // 900 and height 200 give bottom 1100, so extra =
                                                            // 1100 - 944 = 156. The grid then scrolls to that
                                                            // item with a 156 pixel offset. When the item still
                                                            // cannot be found, nothing scrolls.
                                                            val extraOffset = itemBottom - (listHeight - 56)

                                                            if (extraOffset > 0) {
                                                                gridState.scrollToItem(lastGiftIndex, extraOffset)
                                                            }
                                                        }
                                                    }
                                                }
                                            )
                                            // The strip has the same height as promoBannerHeight
                                            // and sits over the bottom of the list. It fades from
                                            // zero alpha to full alpha of one dark color, so the
                                            // list blends into the area below.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(promoBannerHeight)
                                                    .align(Alignment.BottomCenter)
                                                    .background(
                                                        brush = Brush.verticalGradient(
                                                            colors = listOf(Color(0x000F0F0F), Color(0xFF0F0F0F))
                                                        )
                                                    )
                                            )
                                        }
                                    }
                                }
                                // The method list follows the current gear and is empty when no
                                // gear is selected.
                                PayMethodSection(
                                    methods = viewModel.getCurrentGear()?.payWays ?: emptyList(),
                                    onMethodClick = { methodType ->
                                        tracker.trackWithFlags(
                                            cashierOwner.getClickTrackEvent(),
                                            JSONObject().apply {
                                                putIfAbsent("position", "platform")
                                                // The click is logged before setRechargeTypeAndAnim
                                                // runs, so before_platform_name still holds the
                                                // previously selected type.
                                                putIfAbsent("before_platform_name", "${viewModel.rechargeTypeOf}")
                                                putIfAbsent("platform_name", "${methodType}")
                                            }
                                        )
                                        viewModel.setRechargeTypeAndAnim(methodType)
                                    }
                                )
                                // A pay click does nothing if there is no current gear or the
                                // context is not a FragmentActivity. put overwrites any position
                                // key the gear payload already carries.
                                BottomPayArea(
                                    modifier = Modifier.navigationBarsPadding(),
                                    onPayClick = {
                                        viewModel.getCurrentGear()?.let { gear ->
                                            if (activity != null) {
                                                tracker.trackWithFlags(
                                                    cashierOwner.getClickTrackEvent(),
                                                    gear.buildGearPayloadJson(viewModel.rechargeTypeOf).apply {
                                                        put("position", "立即支付")
                                                    }
                                                )
                                                viewModel.onGearClick(gear, activity, options, cashierOwner.isCashierVisible)
                                            }
                                        }
                                    }
                                )
                            }
                        }
                        // Data that is neither new nor old shows an error whose retry clears the
                        // cache before requesting again. Old-type data matches no branch here.
                        !data.isOldCashier -> {
                            StateError(onClick = {
                                viewModel.clearCache()
                                viewModel.requestCashierData(options)
                            })
                        }
                    }
                }
            }
        }
    }

    // Drawn after the main content, so it layers above it. Closing it clears both the current and
    // the pending retain info.
    RetainDialog(viewModel) {
        viewModel.setRetainPayInfo(null)
        viewModel.setPendingRetainInfo(null)
    }

    // The overlay is composed last, so this loading indicator covers the content while
    // returnPopupVisibleOf is true.
    if (viewModel.returnPopupVisibleOf) {
        Box(modifier = Modifier.fillMaxWidth()) {
            BlockLoading {}
        }
    }
}

/**
 * Full-width header art whose height is width divided by 1.5, for example 240dp on a 360dp-wide
 * screen. It is composed before the Column, so it sits behind the page content.
 */
@Composable
private fun FullBackgroundImage() {
    Image(
        painter = painterResource(R.drawable.bg_full_cashier),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.5f)
    )
}

/**
 * The 50dp height matches the topBarHeight used in the screen's height calculation. Clicks on the
 * back area go through clickableWithDebounce.
 */
@Composable
private fun PvCommonTitleBar(title: String, onBackClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(Color.Transparent),
        contentAlignment = Alignment.CenterStart
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .padding(start = 16.dp)
                .clickableWithDebounce { onBackClick() },
            contentAlignment = Alignment.CenterStart
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_title_back),
                contentDescription = null,
                modifier = Modifier.size(40.dp, 24.dp),
                tint = Color.Unspecified
            )
        }
        // The 56dp horizontal padding on both sides keeps the centered, single-line, ellipsized
        // title clear of the 40dp back button.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 56.dp),
            color = themeColors.titleText,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = appTypography.titleStyle
        )
    }
}

/**
 * Sends enter_recharge_page on every ON_RESUME, not only on the first entry. Push parameters are
 * added only when extras exist and scene_type equals "push".
 */
@Composable
private fun EnterCashierPageEffect() {
    val tracker = LocalTrackable.current
    val cashierOwner = LocalCashierScreenOwner.current
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        val json = JSONObject()
        val bundle = cashierOwner.extras
        if (bundle != null) {
            // 从推送进入时补充推送来源参数。
            val sceneType = bundle.getString("scene_type")
            if (sceneType != null && sceneType == "push") {
                json.putIfAbsent("scene", "push")
                json.putIfAbsent("position_number", bundle.getString("position_number"))
                json.putIfAbsent("push_id", bundle.getString("push_id"))
            }
        }
        tracker.trackWithFlags("enter_recharge_page", json, true)
    }
}
